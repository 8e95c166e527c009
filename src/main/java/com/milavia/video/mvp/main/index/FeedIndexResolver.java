/*
 * Numbers each newly loaded page of feeds relative to the list on screen, so groups fall toward
 * the bottom and rise toward the top, starting from 1073741823 when there is nothing to count
 * from.
 */
package com.milavia.video.mvp.main.index;

import com.syvano.Feed;
import com.syvano.list.adapter.BaseRecyclerAdapter;

import java.util.concurrent.atomic.AtomicInteger;

public final class FeedIndexResolver {
    private BaseRecyclerAdapter<Feed, ?> feedList;
    private static final AtomicInteger defaultIndex = new AtomicInteger(Integer.MAX_VALUE >> 1);

    public FeedIndexResolver(BaseRecyclerAdapter<Feed, ?> feedList) {
        this.feedList = feedList;
    }

    public synchronized int resolveIndex(boolean lessThan) {
        if (feedList == null) return defaultIndex.get();
        if (lessThan) {
            Feed feed = feedList.getLastItem();
            // Example: a last item in group 7 gives an appended page group 6, and at the top a
            // first item in group 7 gives a prepended page group 8.
            return feed != null ? feed.group - 1 : defaultIndex.get();
        }
        Feed feed = feedList.getFirstItem();
        return feed != null ? feed.group + 1 : defaultIndex.get();
    }
}
