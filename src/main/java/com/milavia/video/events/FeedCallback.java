/*
 * Event carrying a feed, an action code, a list position, an optional DetailViewHolder and an
 * auto-next flag that defaults to false; dispatchFeed refreshes that holder for a matching feed.
 */
package com.milavia.video.events;

import com.milavia.video.mvp.detail.DetailViewHolder;
import com.syvano.Feed;

public class FeedCallback {
    public Feed feed;
    public int action, position;
    public boolean autoNext = false;
    public DetailViewHolder callback;

    public FeedCallback(Feed feed, int action, int position) {
        this.feed = feed;
        this.action = action;
        this.position = position;
    }

    public FeedCallback(Feed feed, int action, int position, DetailViewHolder callback) {
        this.feed = feed;
        this.action = action;
        this.position = position;
        this.callback = callback;
    }

    public FeedCallback(Feed feed, int action, int position, DetailViewHolder callback, boolean autoNext) {
        this.feed = feed;
        this.action = action;
        this.position = position;
        this.autoNext = autoNext;
        this.callback = callback;
    }

    public void dispatchFeed(Feed feed) {
        // Binds only when the holder and both feeds are non-null and Feed.equals matches; the
        // holder gets the carried feed and position, not the argument.
        if(callback != null && this.feed != null && feed != null && this.feed.equals(feed)) {
            callback.bindFeed(this.feed, position);
        }
    }
}
