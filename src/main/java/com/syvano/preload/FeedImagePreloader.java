package com.syvano.preload;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.milavia.video.utils.BitmapUtil;
import com.milavia.video.utils.ListUtils;
import com.syvano.Feed;

import java.util.List;

/**
 * Utility class for pre-loading thumbnail images for a list of feeds.
 */
public final class FeedImagePreloader {
    
    /**
     * Pre-load thumbnails for a list of feeds into memory cache.
     *
     * @param feeds The list of feeds to pre-load thumbnails for
     * @param imageCache The image cache to store bitmaps in
     * @param preloadCount Maximum number of feeds to pre-load thumbnails for
     */
    public static void preloadImages(List<Feed> feeds, ImageLoader.ImageCache imageCache,
                                     int preloadCount) {
        // Does nothing when the list is empty or null or there is no cache; a zero or negative
        // preloadCount also decodes nothing.
        if (ListUtils.isNotEmpty(feeds) && imageCache != null) {
            // Caps the loop at the list size, e.g. preloadCount 10 with 4 feeds preloads 4.
            int count = Math.min(preloadCount, feeds.size());
            for (int i = 0; i < count; i++) {
                Feed feed = feeds.get(i);
                // Only decode if not already in cache
                if (imageCache.getBitmap(feed.id) == null) {
                    // A null bitmap is never cached, so a failed decode is retried on the next
                    // call.
                    Bitmap bitmap = BitmapUtil.decodeBase64Bitmap(feed.getThumbnail());
                    if (bitmap != null) {
                        imageCache.putBitmap(feed.id, bitmap);
                    }
                }
            }
        }
    }

}
