package com.milavia.video.events;

import com.syvano.Comment;

public class CommentActionEvent {
    public Comment comment;
    public int action;


    /**
     * Pairs a comment with the code of the action taken on it.
     */
    public static CommentActionEvent create(Comment comment, int action) {
        CommentActionEvent event = new CommentActionEvent();

        event.comment = comment;
        event.action = action;

        return event;
    }
}
