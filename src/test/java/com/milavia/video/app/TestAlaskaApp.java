package com.milavia.video.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.provider.FirebaseInitProvider;
import com.syvano.config.ApiConfig;
import com.video.yoha.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's stand-in for AlaskaApp: before the real start-up, it gives the device a named
 * Wi-Fi network (Robolectric's default one has no type name), installs the manifest's Firebase
 * provider and points the app at the stand-in server.
 */
public class TestAlaskaApp extends AlaskaApp {

    @Override
    public void onCreate() {
        ApiConfig.BASE_URL = AppTestBase.startServer().baseUrl();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // Robolectric installs no manifest provider by default; Firebase gets its context from this one
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.video.yoha.firebaseinitprovider");
        super.onCreate();
    }
}
