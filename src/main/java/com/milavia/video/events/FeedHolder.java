/*
 * Wraps one feed in a public field; wrap simply calls the constructor.
 */
package com.milavia.video.events;

import com.syvano.Feed;

public class FeedHolder {

    public Feed feed;

    public FeedHolder(Feed feed) {
        this.feed = feed;
    }

    public static FeedHolder wrap(Feed feed) {
        return new FeedHolder(feed);
    }
}
