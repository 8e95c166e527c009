/*
 * Event carrying a list of feeds with a level and a tag; levels above 2 count as high, and tags
 * match ignoring case.
 */
package com.milavia.video.events;

import android.text.TextUtils;

import com.syvano.Feed;

import java.util.List;

public class FeedPage {

    public int level;
    private String tag = "";
    public List<Feed> feeds;

    public FeedPage(int level, String tag) {
        this.level = level;
        this.tag = tag;
    }

    public static FeedPage create(int level, String tag, List<Feed> feeds) {
        FeedPage page = new FeedPage(level, tag);
        page.feeds = feeds;

        return page;
    }

    public boolean isHighLevel() {
        return level > 2;
    }

    public boolean matchesTag(String tag) {
        // An empty or null own tag never matches, even against an empty argument.
        return !TextUtils.isEmpty(this.tag) && this.tag.equalsIgnoreCase(tag);
    }
}
