package com.milavia.video.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.provider.FirebaseInitProvider;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.syvano.config.ApiConfig;
import com.video.yoha.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's stand-in for AlaskaApp: before the real start-up, it gives the device a named
 * Wi-Fi network (Robolectric's default one has no type name), installs the manifest's Firebase
 * provider, binds FileDownloader's service and points the app at the stand-in server.
 */
public class TestAlaskaApp extends AlaskaApp {

    @Override
    public void onCreate() {
        // The server must be up and its URL set before super.onCreate, because the start-up below
        // already sends requests.
        ApiConfig.BASE_URL = AppTestBase.startServer().baseUrl();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // Robolectric installs no manifest provider by default; Firebase gets its context from this one
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.video.yoha.firebaseinitprovider");
        // nor does it bind a manifest service: FileDownloader's own one hands its binder back here,
        // made as in the separate process the manifest gives it
        ReflectionHelpers.setStaticField(FileDownloadUtils.class, "isDownloaderProcess", true);
        // The binder comes from onBind of a service made while isDownloaderProcess reads true, so
        // it behaves as if it were in its own process.
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, FileDownloadService.SeparateProcessService.class),
                Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(null));
        // This is reset right after, so only the service creation above sees the
        // downloader-process flag.
        ReflectionHelpers.setStaticField(FileDownloadUtils.class, "isDownloaderProcess", null);
        // and Robolectric's disk has no free space, which FileDownloader checks before it writes
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        // This runs last so every shadow set above is in place before the app's own start-up reads
        // it.
        super.onCreate();
    }
}
