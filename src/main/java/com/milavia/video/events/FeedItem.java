package com.milavia.video.events;

import com.syvano.Comment;

public class FeedItem {
    public Comment item;
    public int position;


    /**
     * Pairs a comment with its list position.
     */
    public static FeedItem create(Comment item, int position) {
        FeedItem feedItem = new FeedItem();

        feedItem.item = item;
        feedItem.position = position;

        return feedItem;
    }
}
