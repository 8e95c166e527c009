package com.milavia.video.mvp.mainlist.video.cache;

import android.text.TextUtils;

import com.danikula.videocache.file.Md5FileNameGenerator;
import com.syvano.Feed;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds cache names that carry the feed's video format as an extension when one is known.
 */
public class FeedProxyCache extends Md5FileNameGenerator {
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
     * Remembers the suffix of a feed's video, keyed by its url, for use in {@link #generate(String)}.
     *
     * @param feed the feed to record; ignored when null or without a positive size
     */
    public void recordFeed(Feed feed) {
        if (feed == null || feed.width <= 0) return;
        // A later feed with the same url replaces the earlier format.
        feedValues.put(feed.fileUrl, feed.format);
    }

    @Override public String generate(String url) {
        String feedValue = feedValues.get(url);

        // The format is appended only when getExtension(url) is empty, so an existing extension is never
        // doubled.
        if (!TextUtils.isEmpty(feedValue)
                && TextUtils.isEmpty(getExtension(url))
                ) {
            // For example, with format "mp4" the name becomes the base name plus ".mp4".
            return super.generate(url) + "." + feedValue;
        }
        return super.generate(url);
    }
}
