package com.milavia.video.mvp.mainlist.video.cache;

import com.a.a.f;
import com.milavia.video.app.AlaskaApp;

/**
 * Holds one lazily created proxy cache for the whole process.
 */
public class ProxyCacheProvider {
    private static f proxyCache;

    public static f getProxyCache() {
        if (proxyCache == null) {
            synchronized (ProxyCacheProvider.class) {
                if (proxyCache == null) {
                    proxyCache = createProxyCache();
                }
            }
        }
        return proxyCache;
    }

    private static f createProxyCache() {
        AlaskaApp application = AlaskaApp.getInstance();
        // The cache uses FeedProxyCache for naming, so recordFeed must run before a feed's url is
        // requested.
        f proxyCache = new f.a_2(application)
                .a(FeedProxyCache.getInstance())
                .a(VideoCacheFiles.getVideoCacheDir(application))
                .a();
        return proxyCache;
    }
}
