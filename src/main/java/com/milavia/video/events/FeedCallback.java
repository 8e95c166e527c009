package com.milavia.video.events;

import com.milavia.video.mvp.detail.DetailViewHolder;
import com.syvano.Feed;

public class FeedCallback {
    public Feed feed;
    public int total, index;
    /**
     * Stays false unless the five-argument constructor is used.
     */
    public boolean autoNext = false;
    public DetailViewHolder callback;

    public FeedCallback(Feed feed, int total, int index) {
        this.feed = feed;
        this.total = total;
        this.index = index;
    }

    public FeedCallback(Feed feed, int total, int index, DetailViewHolder callback) {
        this.feed = feed;
        this.total = total;
        this.index = index;
        this.callback = callback;
    }

    public FeedCallback(Feed feed, int total, int index, DetailViewHolder callback, boolean autoNext) {
        this.feed = feed;
        this.total = total;
        this.index = index;
        this.autoNext = autoNext;
        this.callback = callback;
    }

    public void dispatchFeed(Feed feed) {
        // Binds only when the given feed equals the stored one, so this callback ignores updates
        // for other feeds.
        if(callback != null && this.feed != null && feed != null && this.feed.equals(feed)) {
            callback.bindFeed(this.feed, index);
        }
    }
}
