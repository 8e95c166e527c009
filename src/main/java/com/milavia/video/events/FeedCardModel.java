package com.milavia.video.events;

import com.syvano.Feed;

import java.util.List;

/**
 * Sticky bus event that carries a feed list into VideoDetailActivity: the list (as the source list
 * holds it), the tapped position, the source list's id (echoed back in CodeMatcher), the page tag
 * of its FeedPage events, and whether the feeds may be deleted (own videos).
 */
public class FeedCardModel {
    public int source;
    public List<Feed> feeds;
    public String pageTag;
    /**
     * An index into feeds; it is not checked against the list's size here.
     */
    public int position;
    /**
     * Off unless the sender sets it. ProfileActivity sets it only for the signed-in user's own
     * videos.
     */
    public boolean showDelete = false;

    public FeedCardModel(int source, List<Feed> feeds, String pageTag, int position) {
        this.source = source;
        this.feeds = feeds;
        this.pageTag = pageTag;
        this.position = position;
    }
}
