package com.milavia.video.utils;

import android.content.Context;

import com.milavia.video.app.init.InitThread;
import com.syvano.push.PushRegistrar;
import com.syvano.storage.UserProfileManager;

/**
 * Start-up work that waits for the main screen: the advertising id and the push token, on the
 * InitThread.
 */
public class AppInitializer {

    public static void init(final Context context) {
        // Both calls run off the caller's thread, so init returns before either finishes. The id
        // is loaded before push starts.
        new InitThread() {
            @Override
            public void run() {
                UserProfileManager.getInstance().loadAdvertisingId();
                PushRegistrar.logAndStartPushService(context, "start_up");
            }
        }.start();
    }
}
