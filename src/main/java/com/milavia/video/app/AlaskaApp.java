/*
 * Sets up process-wide services when the app process starts and, for a user who is not logged in,
 * registers an anonymous device account. onCreate runs in a fixed order: first the static instance
 * and AppContext, then the database, crash handling, image loader, downloader, push and event
 * manager, then the network receiver, and only after all of that it marks AppContext initialized.
 * The account request finishes later on its callback. That callback stores the returned profile,
 * hands the profile's bio to EventManager as the API key and uploads the push token.
 */
package com.milavia.video.app;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;
import com.milavia.video.app.analytics.AnalyticsRegistry;
import com.milavia.video.app.analytics.EventLogger;
import com.milavia.video.image.DisplayOptions;
import com.milavia.video.network.NetworkReceiver;
import com.milavia.video.network.ThrottledNetworkReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syvano.ValueItem;
import com.syvano.api.UserApi;
import com.syvano.app.AppContext;
import com.syvano.callback2.ResultCallback;
import com.syvano.config.ApiConfig;
import com.syvano.crash.CrashHandler;
import com.syvano.events.EventManager;
import com.syvano.push.PushRegistrar;
import com.syvano.push.PushRuntime;
import com.syvano.repository.DatabaseRepository;
import com.syvano.storage.UserProfileManager;

import org.json.JSONObject;

public class AlaskaApp extends Application {

    private static AlaskaApp instance;

    private NetworkReceiver networkReceiver;

    public static AlaskaApp getInstance() {
        return instance;
    }

    public static EventLogger getEventLogger() {
        return AnalyticsRegistry.getApi();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Comes before the services below, since code such as RequestQueueProvider and the
        // preference stores reads the context through AppContext.getContext().
        AppContext.init(this);
        DatabaseRepository.init(this);
        // The earlier default handler is captured so that after CrashHandler has seen a throwable,
        // the platform's usual handling still runs; when there was none, only CrashHandler runs.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                CrashHandler.getInstance().handleException(throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
        initImageLoader();
        FileDownloader.setup(this);
        PushRuntime.init(this);
        // Uses the stored profile's bio for now; when a device account is created, its callback
        // replaces the key with the new profile's bio.
        EventManager.getInstance().init(this, ApiConfig.BASE_URL)
                .setApiKey(UserProfileManager.getInstance().getCurrentProfile().bio);
        getNetworkReceiver().register();
        AppContext.initialized = true;
        if (!UserProfileManager.getInstance().isLoggedIn()) {
            createDeviceAccount();
        }
    }

    /** the anonymous "android" account whose token every later request carries */
    private void createDeviceAccount() {
        // Errors are ignored, and nothing is stored or uploaded unless the callback gets a JSON
        // body.
        new UserApi().registerDevice(UserProfileManager.getInstance().getLanguage(), "", "", "", false,
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onResult(ValueItem error, JSONObject json) {
                        if (json != null) {
                            EventManager.getInstance().setApiKey(UserProfileManager.getInstance().updateProfile(json).bio);
                            // the push token is bound only for an account
                            PushRegistrar.uploadGcmToken("start_up");
                        }
                    }
                });
    }

    /**
     * Made lazily once and then shared, so every caller registers and reads the same
     * ThrottledNetworkReceiver.
     */
    public synchronized NetworkReceiver getNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new ThrottledNetworkReceiver(this);
        }
        return networkReceiver;
    }

    public synchronized void initImageLoader() {
        // The isInited check turns repeat calls into no-ops instead of configuring ImageLoader
        // twice.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(DisplayOptions.getDefaultOptions())
                    .build());
        }
    }
}
