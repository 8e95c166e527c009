package com.milavia.video.mvp.mainlist.video.cache;

import android.text.TextUtils;

import com.a.a.a.f;
import com.syvano.Feed;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds cache names that carry the feed's video format as an extension when one is known.
 */
public class FeedProxyCache extends f {
    private static FeedProxyCache instance = null;

    public static FeedProxyCache getInstance() {
        if (instance == null) {
            synchronized (FeedProxyCache.class) {
                if (instance == null) {
                    instance = new FeedProxyCache();
                }
            }
        }
        return instance;
    }

    private final Map<String, String> feedValues = new HashMap<>();

    private FeedProxyCache() {
    }

    /**
     * Remembers the suffix of a feed's video, keyed by its url, for use in {@link #a(String)}.
     *
     * @param feed the feed to record; ignored when null or without a positive size
     */
    public void recordFeed(Feed feed) {
        if (feed == null || feed.videoSize <= 0) return;
        // A later feed with the same url replaces the earlier format.
        feedValues.put(feed.videoUrl, feed.videoFormat);
    }

    @Override public String a(String url) {
        String feedValue = feedValues.get(url);

        // The format is appended only when b(url) is empty, so an existing value from b is never
        // doubled.
        if (!TextUtils.isEmpty(feedValue)
                && TextUtils.isEmpty(b(url))
                ) {
            // For example, with format "mp4" the name becomes the base name plus ".mp4".
            return super.a(url) + "." + feedValue;
        }
        return super.a(url);
    }
}
