/*
 * Runs the comment network work for a CommentView: loading pages, posting comments and replies,
 * flagging, deleting, and phone login. Each operation calls CommentApi and handles the result in
 * its callback. Load results and post outcomes go straight to the view. Flag and delete successes,
 * and one load error code, are posted on EventBus as FeedItem or FeedCallback events, which
 * CommentsActivity handles. Posting needs SMS login; without it a PhoneInputDialog is shown, and
 * the post continues only after onSuccess. The fakeId passed with a post is carried back to the
 * view, so the server's comment can replace the matching local row.
 */
package com.milavia.video.mvp.comment;

import android.os.Bundle;
import android.text.TextUtils;

import com.milavia.video.app.analytics.AnalyticsRegistry;
import com.milavia.video.base.BasePresenter;
import com.milavia.video.events.FeedItem;
import com.milavia.video.events.FeedCallback;
import com.milavia.video.mvp.report.CommentFlagDialog;
import com.milavia.video.utils.ToastUtils;
import com.video.yoha.R;
import com.syvano.Comment;
import com.syvano.Feed;
import com.syvano.ValueItem;
import com.syvano.api.CommentApi;
import com.syvano.callback2.BooleanCallback;
import com.syvano.callback2.CommentListCallback;
import com.syvano.callback2.ResultCallback;
import com.syvano.storage.UserProfileManager;
import com.syvano.phoneverify.PhoneInputDialog;

import java.util.List;

import de.greenrobot.event.EventBus;

public class CommentPresenter extends BasePresenter<CommentView> {

    private CommentApi commentApi;

    public CommentPresenter() {
        commentApi = new CommentApi();
    }

    /**
     * Only error code 82001 is forwarded, as a FeedCallback with action 6 for the given position;
     * a null feed, a null item or any other code does nothing.
     */
    private void reportFeedError(Feed feed, int position, ValueItem valueItem) {
        if (feed == null || valueItem == null) {
            return;
        }

        if (valueItem.code == 82001) {
            EventBus.getDefault().post(new FeedCallback(feed, 6, position));
        }
    }

    /**
     * Both branches can run in one callback. A non-null error marks the local row failed, and a
     * non-null result then replaces that row, which it finds by fakeId.
     */
    private void submitComment(String postId, String content, final String fakeId) {
        commentApi.addComment(postId, content, new ResultCallback<Comment>() {
            @Override
            public void onResult(ValueItem item, Comment result) {
                if (item != null && isDataReady()) {
                    getView().markCommentFailed(fakeId);
                }

                if (result != null) {
                    if (isDataReady()) {
                        getView().showComment(result, fakeId);
                    }
                }
            }
        });
    }
    
    /**
     * comment must be non-null because its key and text are read at once. The analytics uid is
     * empty when the comment has no user.
     */
    public void flagComment(final String postId, final Comment comment) {
        Bundle bundle = new Bundle();
        bundle.putString("comment_id", comment.key);
        bundle.putString("comment_text", comment.text);
        bundle.putString("post_id", postId);
        bundle.putString("comment_uid", comment.user != null ? comment.user.userId : "");
        AnalyticsRegistry.getApi().logEvent("comment_flag", bundle);

        new CommentFlagDialog(getContext()).setAutoDismiss(true).setFlagListener(new CommentFlagDialog.FlagListener() {
            @Override
            public void onFlagSubmit(String reason) {
                AnalyticsRegistry.getApi().logEvent("submit_comment_flag");

                // The request is sent only after a reason is submitted in the dialog. On success,
                // action 3 is posted, and CommentsActivity then removes the row and lowers the
                // comment count. A failure is ignored.
                commentApi.flagComment(postId, comment.key, reason, new BooleanCallback() {
                    @Override
                    public void onResult(ValueItem item, Boolean done) {
                        if (done != null && done) {
                            EventBus.getDefault().post(FeedItem.create(comment, 3));
                        }
                    }
                });
            }
        }).show();
    }

    /**
     * lastKey is empty for the first page; later pages pass the key of the event's comment from
     * CommentsActivity. The view receives the list even when an error item came back.
     */
    public void loadComments(final String postId, String lastKey) {
        commentApi.fetchComments(postId, lastKey, new CommentListCallback() {
            @Override
            public void onResult(ValueItem valueItem, List<Comment> comments) {
                if (getView() != null) {
                    getView().showComments(comments);
                }

                if (valueItem != null) {
                    // A fresh Feed that carries only the post id is enough for reportFeedError,
                    // which always reports position 0 here.
                    Feed feed = Feed.create();
                    feed.id = postId;
                    reportFeedError(feed, 0, valueItem);
                }
            }
        });
    }

    /**
     * Empty text and no network stop the post with a toast. Empty text has no local row; after no
     * network a local row sent earlier stays in its in-flight state.
     */
    public void postComment(final String postId, final String parentId, final String content,
                            final String fakeId) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getContext(), R.string.comment_empty_tips);
            return;
        }

        if (!isDataReady()) {
            ToastUtils.show(getContext(), R.string.no_network);
            return;
        }

        // An empty parentId means a top-level comment and anything else means a reply. The same
        // choice is repeated after a successful phone login.
        if (UserProfileManager.getInstance().isSmsLoggedIn()) {
            if (TextUtils.isEmpty(parentId)) {
                submitComment(postId, content, fakeId);
            } else {
                postReply(postId, parentId, content, fakeId);
            }
        } else {
            PhoneInputDialog dialog = new PhoneInputDialog(getContext());
            dialog.setListener(new PhoneInputDialog.PhoneDialogListener() {
                @Override
                public void onSuccess() {
                    if (TextUtils.isEmpty(parentId)) {
                        submitComment(postId, content, fakeId);
                    } else {
                        postReply(postId, parentId, content, fakeId);
                    }
                }

                @Override
                public void onCancel() {
                    // Cancelling the login leaves the post unsent, and the view is only told about
                    // it.
                    if (isDataReady()) {
                        getView().onLoginCancelled();
                    }
                }
            });

            dialog.show();
        }
    }

    /**
     * Only a successful delete posts action 7, which CommentsActivity handles the same way as a
     * completed flag.
     */
    public void deleteComment(String postId, final Comment comment) {
        AnalyticsRegistry.getApi().logEvent("delete_comment");
        commentApi.deleteComment(postId, comment.key, new BooleanCallback() {
            @Override
            public void onResult(ValueItem item, Boolean done) {
                if (done != null && done) {
                    EventBus.getDefault().post(FeedItem.create(comment, 7));
                }
            }
        });
    }

    /**
     * Same outcome handling as submitComment, but the comment is attached to parentCommentId.
     */
    public void postReply(String postId, String parentCommentId, String content, final String fakeId) {
        commentApi.addReply(postId, parentCommentId, content, new ResultCallback<Comment>() {
            @Override
            public void onResult(ValueItem item, Comment result) {
                if (item != null && isDataReady()) {
                    getView().markCommentFailed(fakeId);
                }

                if (result != null) {
                    if (isDataReady()) {
                        getView().showComment(result, fakeId);
                    }
                }
            }
        });
    }

    /**
     * Shows the phone dialog on its own and only reports the outcome; CommentsActivity re-enables
     * input on success.
     */
    public void verifyLogin() {
        PhoneInputDialog loginDialog = new PhoneInputDialog(getContext());
        loginDialog.setListener(new PhoneInputDialog.PhoneDialogListener() {
            @Override
            public void onSuccess() {
                if (isDataReady()) {
                    getView().onLoginSucceeded();
                }
            }

            @Override
            public void onCancel() {
                if (isDataReady()) {
                    getView().onLoginCancelled();
                }
            }
        });
        loginDialog.show();
    }

}
