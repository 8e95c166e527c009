/*
 * Lazily builds one HttpProxyCacheServer for the whole app, naming cached files with
 * FeedProxyCache and storing them in the video-cache directory.
 */
package com.milavia.video.mvp.mainlist.video.cache;

import com.danikula.videocache.HttpProxyCacheServer;
import com.milavia.video.app.AlaskaApp;

public class ProxyCacheProvider {
    private static volatile HttpProxyCacheServer proxyCache;

    public static HttpProxyCacheServer getProxyCache() {
        // Double-checked locking on the volatile field lets only the first caller build the
        // server, and later calls skip the lock.
        if (proxyCache == null) {
            synchronized (ProxyCacheProvider.class) {
                if (proxyCache == null) {
                    proxyCache = createProxyCache();
                }
            }
        }
        return proxyCache;
    }

    private static HttpProxyCacheServer createProxyCache() {
        AlaskaApp application = AlaskaApp.getInstance();
        HttpProxyCacheServer proxyCache = new HttpProxyCacheServer.Builder(application)
                .fileNameGenerator(FeedProxyCache.getInstance())
                .cacheDirectory(VideoCacheFiles.getVideoCacheDir(application))
                .build();
        return proxyCache;
    }
}
