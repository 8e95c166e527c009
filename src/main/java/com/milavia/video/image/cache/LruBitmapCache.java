/*
 * A size-bounded memory cache for the image loader that keeps bitmaps in an access-ordered
 * LinkedHashMap. Once their total byte size passes the limit, it evicts the least recently used
 * entries. put adds the new bitmap's size, subtracts any replaced bitmap's size, then trims, while
 * remove subtracts the removed bitmap's size. All map and size changes happen under the cache's
 * own lock.
 */
package com.milavia.video.image.cache;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片缓存自定义
 */
public class LruBitmapCache implements MemoryCache {


    private final LinkedHashMap<String, CacheEntry> map;

    /** 缓存大小 */
    private final int maxSize;
    /** 缓存总大小 */
    private int currentSize;

    private int sizeHint;

    /**
     * 兆为单位
     */
    public static float toMegabytes(int i) {
        // Divides a byte count by 1024 twice. For example, 2097152 gives 2.0.
        return Float.valueOf((i*1.0f)/1024/1024);
    }

    public LruBitmapCache(int maxSize, int sizeHint) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        this.sizeHint = sizeHint;
        // Passing true for access order makes each get or put move the key to the tail, so the
        // iterator's first entry is the least recently used.
        this.map = new LinkedHashMap<String, CacheEntry>(0, 0.75f, true);
    }

    private static int sizeOf(Bitmap bitmap) {
        // Counts row stride times height, so any padding in each row is included. A null bitmap
        // counts as 0.
        return bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * The lock is taken once per eviction rather than for the whole trim, so other threads can
     * interleave between evictions. A negative total, or a nonzero total with an empty map, means
     * the size bookkeeping drifted, and the method throws.
     */
    private void trimToSize(int maxSize) {
        while (true) {
            synchronized (this) {
                if ((currentSize < 0) || (map.isEmpty() && (currentSize != 0))){
                    throw new IllegalStateException(getClass().getName() + ".sizeOfBitmap() is reporting inconsistent results!");
                }

                // Example: with a limit of 10 MB and three 4 MB entries (12 MB in all), one pass
                // evicts the oldest entry and the loop stops at 8 MB.
                if (currentSize <= maxSize || map.isEmpty()) {
                    break;
                } else {
                    // evict the least recently used entry
                    Map.Entry<String, CacheEntry> toEvict = map.entrySet().iterator().next();
                    if (toEvict == null) {
                        break;
                    }
                    String key = toEvict.getKey();
                    CacheEntry value = toEvict.getValue();
                    map.remove(key);
                    currentSize -= sizeOf(value.bitmap);
                }

            }
        }
    }

    @Override
    public void clear() {
        // -1 is below any valid total, so entries are evicted until the map is empty and the total
        // is 0.
        trimToSize(-1);
    }

    @Override
    public final synchronized String toString() {
        return String.format("LruCache[maxSize=%d]",
                maxSize);
    }

    @Override
    public final Bitmap get(String key) {
        if (key == null) {
            return null;
        }

        synchronized (this) {
            CacheEntry entry = map.get(key);
            if (entry != null) {
                // Reading through getBitmap refreshes the entry's time, and the access-ordered get
                // has already made this key the most recent.
                return entry.getBitmap();
            }

        }
        return null;
    }

    @Override
    public Collection<String> keys() {
        synchronized (this) {
            // A copy is returned so callers can iterate over it without holding the lock.
            return new HashSet<String>(map.keySet());
        }
    }

    @Override
    public final boolean put(String key, Bitmap value) {
        if ((key == null) || (value == null)) {
            return false;
        }

        synchronized (this) {
            // The new size is added before any replaced size is subtracted. Trimming runs only
            // after the lock is released, so another thread may briefly see the total above
            // maxSize.
            currentSize += sizeOf(value);
            CacheEntry entry = new CacheEntry(value);
            CacheEntry previous = map.put(key, entry);
            if (previous != null && previous.bitmap != null) {
                currentSize -= sizeOf(previous.bitmap);
            }
        }

        trimToSize(maxSize);
        return true;
    }

    @Override
    public final Bitmap remove(String key) {
        if (key == null) {
            return null;
        }

        synchronized (this) {
            CacheEntry entry = map.remove(key);
            if (entry != null) {
                currentSize -= sizeOf(entry.bitmap);
                return entry.bitmap;
            }
        }

        return null;
    }
}
