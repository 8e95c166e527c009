package com.milavia.video.utils;

import android.content.Intent;

import com.syvano.Feed;

/**
 * Hands a feed to the next screen without putting it in the intent: postFeed keeps it until the
 * screen started next reads it back with getFeedFromIntent.
 */
public class FeedIntents {

    /**
     * Holds one feed at a time. A second postFeed replaces it, and reading does not clear it.
     */
    private static Feed pendingFeed;

    public static void postFeed(Feed feed) {
        pendingFeed = feed;
    }

    /**
     * The intent is not read; every call returns the last posted feed.
     */
    public static Feed getFeedFromIntent(Intent intent) {
        return pendingFeed;
    }
}
