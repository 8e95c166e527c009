/*
 * Pairs a cached bitmap with the time it was created or last read through getBitmap. Reading the
 * bitmap field directly leaves that time unchanged.
 */
package com.milavia.video.image.cache;

import android.graphics.Bitmap;

public class CacheEntry {
    Bitmap bitmap;
    private long lastUsed;

    public CacheEntry(Bitmap bitmap) {
        this.lastUsed = System.currentTimeMillis();
        this.bitmap = bitmap;
    }

    Bitmap getBitmap() {
        lastUsed = System.currentTimeMillis();
        return bitmap;
    }
}
