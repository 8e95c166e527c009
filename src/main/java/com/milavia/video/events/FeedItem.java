package com.milavia.video.events;

import com.syvano.Comment;

public class FeedItem {
    public Comment comment;
    public int action;


    /**
     * Pairs a comment with the code of the action taken on it.
     */
    public static FeedItem create(Comment comment, int action) {
        FeedItem event = new FeedItem();

        event.comment = comment;
        event.action = action;

        return event;
    }
}
