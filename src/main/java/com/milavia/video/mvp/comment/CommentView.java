/*
 * Callbacks CommentPresenter uses to push confirmed or failed posts, loaded pages and login
 * outcomes to the screen.
 */
package com.milavia.video.mvp.comment;

import com.simple.context.BaseModel;
import com.syvano.Comment;

import java.util.List;

public interface CommentView extends BaseModel {
    void showComment(Comment comment, String s);
    void markCommentFailed(String fakeId);
    void showComments(List<Comment> comments);
    void onLoginCancelled();
    void onLoginSucceeded();
}
