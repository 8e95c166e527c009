/*
 * Process-wide bitmap memory cache for Volley's ImageLoader, keyed by image URL and backed by one
 * Universal Image Loader LRU cache.
 */
package com.milavia.video.mvp.mainlist.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public final class ImageMemoryCache implements ImageLoader.ImageCache{
    private static ImageMemoryCache instance = null;

    public static ImageMemoryCache getInstance(){
        if(instance == null){
            synchronized (ImageMemoryCache.class){
                if(instance == null){
                    instance = new ImageMemoryCache();
                }
            }
        }
        return instance;
    }

    private ImageMemoryCache(){

    }

    /**
     * Capacity is 5 * 1024 * 1024 = 5,242,880, which LruMemoryCache counts in bitmap bytes,
     * evicting least recently used entries beyond it.
     */
    LruMemoryCache cache = new LruMemoryCache(5 * 1024 * 1024);

    @Override public Bitmap getBitmap(String url) {
        return TextUtils.isEmpty(url) ? null : cache.get(url);
    }

    @Override public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
