/*
 * Comment screen for one feed. It hosts CommentsListFragment, an input bar and a CommentPresenter,
 * and implements CommentView so presenter results reach the list. The feed is passed through
 * FeedIntents: start stores it, and initViews reads it back and finishes the activity if it is
 * missing. Sending first adds a local row keyed by the send time in seconds. The server's answer
 * then replaces that row by key or marks it failed. Row actions from the list arrive over EventBus
 * as FeedItem action codes and are routed to the presenter or the fragment. Count changes are
 * posted as FeedCallback events that carry the feed's position.
 */
package com.milavia.video.mvp.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.milavia.video.app.analytics.AnalyticsRegistry;
import com.milavia.video.base.BaseActionBarActivity;
import com.milavia.video.events.FeedItem;
import com.milavia.video.events.FeedCallback;
import com.milavia.video.utils.ClickThrottle;
import com.milavia.video.utils.DeviceInfo;
import com.milavia.video.utils.FeedIntents;
import com.video.yoha.R;
import com.syvano.Comment;
import com.syvano.Feed;
import com.syvano.Profile;
import com.syvano.User;
import com.syvano.storage.UserProfileManager;
import com.syvano.widgets.TextDrawableView;

import java.util.List;

import de.greenrobot.event.EventBus;

public class CommentsActivity extends BaseActionBarActivity implements CommentView {

    private Feed feed;
    /**
     * Index of the feed in the calling list. It is only echoed back in FeedCallback events so
     * listeners can update that item.
     */
    private int position;

    private CommentsListFragment listFragment;

    private CommentPresenter presenter;

    private Button sendButton;
    private EditText inputEditText;
    private TextDrawableView replyButton;
    private Button deleteButton;
    private View verifyLayout;

    private View repliedInfoLayout;
    private TextView repliedUsername;
    private TextView repliedContent;

    /**
     * Comment being replied to. It is set by event action 2, cleared by the banner's close button
     * or by showComment, and its key becomes the parentId on send.
     */
    private Comment repliedComment;
    /**
     * Makes start_input_comment fire only once per activity instance.
     */
    boolean hasTrackedInput = false;

    /**
     * The key is the seconds timestamp as text, the same value passed as fakeId to postComment,
     * which is how the server answer finds this row. Example: now 1234 gives key "1234" on both
     * sides. The reply target is copied into a new Comment, so the row keeps its parent after
     * repliedComment is cleared. A current profile must exist.
     */
    private Comment buildComment(long now, String content) {
        Profile current = UserProfileManager.getInstance().getCurrentProfile();

        String key = String.valueOf(now);
        Comment comment = new Comment();
        comment.key = key;
        comment.text = content;
        comment.timestamp = now;
        comment.user = new User(current.userId, current.avatar);
        comment.status = 2;

        if (repliedComment != null) {
            Comment parent = new Comment();
            parent.copyFrom(repliedComment);
            comment.parent = parent;
        }

        return comment;
    }

    /**
     * Only the position travels in the Intent; the feed itself goes through FeedIntents and is
     * read back in initViews.
     */
    public static void start(Context context, Feed feed, int position) {
        FeedIntents.postFeed(feed);
        Intent intent = new Intent(context, CommentsActivity.class);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * Does nothing for SMS-logged-in users. Otherwise the stub is inflated once and reused, and
     * input stays disabled until onLoginSucceeded.
     */
    private void showVerifyLayout() {
        if (!UserProfileManager.getInstance().isSmsLoggedIn()) {
            if (verifyLayout == null) {
                ViewStub verifyStub = findViewById(R.id.vs_comment_verify_layout);
                verifyLayout = verifyStub.inflate();
            }
            verifyLayout.setVisibility(View.VISIBLE);
            View verifyButton = verifyLayout.findViewById(R.id.btn_comment_verify);
            verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.verifyLogin();
                }
            });
            inputEditText.setEnabled(false);
        }
    }

    private void bindReplyButtons() {
        replyButton = findViewById(R.id.btn_comment_reply);
        deleteButton = findViewById(R.id.btn_comment_delete);
        // Tapping reply swaps the reply button for the banner that shows the reply target.
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideReplyButton();
                showRepliedInfo();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void hideReplyButton() {
        replyButton.setVisibility(View.GONE);
    }

    /**
     * Does nothing without a reply target. The stub is inflated once, and the close button both
     * hides the banner and clears the target, so the next send is a top-level comment. The target
     * must have a user.
     */
    private void showRepliedInfo() {
        if (repliedComment == null) {
            return;
        }

        if (repliedInfoLayout == null) {
            ViewStub dataStub = findViewById(R.id.vs_replied_info);
            repliedInfoLayout = dataStub.inflate();

            repliedUsername = repliedInfoLayout.findViewById(R.id.tv_replied_username);
            repliedContent = repliedInfoLayout.findViewById(R.id.tv_replied_content);

            View closeButton = repliedInfoLayout.findViewById(R.id.btn_replied_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (repliedInfoLayout != null) {
                        repliedInfoLayout.setVisibility(View.GONE);
                    }
                    repliedComment = null;
                }
            });
        }

        if (repliedUsername != null) {
            repliedUsername.setText(repliedComment.user.name);
        }
        if (repliedContent != null) {
            repliedContent.setText(repliedComment.text);
        }

        repliedInfoLayout.setVisibility(View.VISIBLE);
    }

    private void initInputViews() {
        inputEditText = findViewById(R.id.et_comment_content);
        sendButton = findViewById(R.id.btn_send_comment);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check uses the untrimmed text, so spaces alone enable the button. The send
                // handler trims, and blank text is then refused.
                sendButton.setEnabled(!TextUtils.isEmpty(s));
                if (!hasTrackedInput) {
                    hasTrackedInput = true;
                    AnalyticsRegistry.getApi().logEvent("start_input_comment");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }

                String content = inputEditText.getText().toString().trim();

                // Seconds, not milliseconds, because this value becomes both the local key and the
                // fakeId.
                long now = System.currentTimeMillis() / 1000;

                // The local row is added with an empty fakeId, which puts it at the top of the
                // list. The server's answer then replaces it by key. Blank text gets no row, as
                // postComment refuses it.
                if (listFragment != null && !TextUtils.isEmpty(content)) {
                    listFragment.addOrUpdateComment(buildComment(now, content), "");
                }
                // resetInput hides the banner but does not clear repliedComment, so the next line
                // still reads the reply target.
                resetInput();

                String repliedId = repliedComment != null ? repliedComment.key : "";
                presenter.postComment(feed.id, repliedId, content, String.valueOf(now));

                Bundle bundle = new Bundle();
                bundle.putString("comment_text", content);
                bundle.putInt("length", content.length());
                bundle.putString("post_id", feed.id);
                bundle.putString("post_owner_uid", feed.getOwnerId());
                AnalyticsRegistry.getApi().logEvent("submit_comment", bundle);
            }
        });
    }

    /**
     * Called right after a send: it hides the reply banner, empties the field and closes the
     * keyboard.
     */
    private void resetInput() {
        if (repliedInfoLayout != null) {
            repliedInfoLayout.setVisibility(View.GONE);
        }

        inputEditText.setText("");
        DeviceInfo.hideKeyboard(this);
    }

    @Override
    public void showComment(Comment comment, String fakeId) {
        if (repliedComment != null) {
            repliedComment = null;
        }

        if (listFragment != null) {
            listFragment.addOrUpdateComment(comment, fakeId);
        }

        feed.commentCount++;
        EventBus.getDefault().post(new FeedCallback(feed, 4, position));
    }

    @Override
    public void markCommentFailed(String fakeId) {
        if (listFragment != null) {
            listFragment.markFailed(fakeId);
        }
    }

    @Override
    public void showComments(List<Comment> comments) {
        if (listFragment != null) {
            listFragment.onDataLoaded(comments, false);
        }
    }

    /**
     * On a touch-down outside the focused edit text only the keyboard is hidden; the event is
     * still passed on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View current = getCurrentFocus();
        if (ev.getAction() == MotionEvent.ACTION_DOWN && DeviceInfo.isTouchOutsideEditText(current, ev)) {
            DeviceInfo.hideKeyboard(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The feed check comes after the presenter is attached, so a finish here still leaves an
     * attached presenter. An existing fragment is reused, and the empty key asks for the first
     * page.
     */
    @Override
    protected void initViews() {
        super.initViews();

        initTitleBar();
        bindReplyButtons();

        initInputViews();

        presenter = new CommentPresenter();
        presenter.attachView(this, this);

        feed = FeedIntents.getFeedFromIntent(getIntent());
        if (feed == null) {
            finish();
            return;
        }

        position = getIntent().getIntExtra("position", 0);

        if (listFragment == null) {
            listFragment = CommentsListFragment.newInstance();
        }

        getFragmentManager()
                .beginTransaction()
                .add(R.id.fl_comment_container, listFragment)
                .commitAllowingStateLoss();

        presenter.loadComments(feed.id, "");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comments;
    }

    /**
     * Runs after initViews, when inputEditText exists, because showVerifyLayout may disable it.
     */
    @Override
    protected void onPostInitViews() {
        super.onPostInitViews();
        showVerifyLayout();
    }

    @Override
    public void onLoginCancelled() {

    }

    /**
     * Undoes showVerifyLayout: it hides the prompt and allows typing again.
     */
    @Override
    public void onLoginSucceeded() {
        if (verifyLayout != null) {
            verifyLayout.setVisibility(View.GONE);
        }
        inputEditText.setEnabled(true);
    }

    public Feed getFeed() {
        return feed;
    }

    /**
     * A visible reply button is hidden first; only the next back press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (replyButton != null && replyButton.isShown()) {
            hideReplyButton();
        } else {
            super.onBackPressed();
        }
    }

    public void onEventMainThread(com.milavia.video.events.FeedHolder callback) {

    }

    /**
     * Comment actions arrive over EventBus; event.action holds the action code.
     */
    public void onEventMainThread(final FeedItem event) {
        // Action 2 sets the reply target before any login check. After a login through the dialog,
        // the target stays set even though the banner is not shown.
        switch (event.action) {
            case 0:
                presenter.flagComment(feed.id, event.comment);
                break;
            case 2:
                repliedComment = event.comment;

                if (UserProfileManager.getInstance().isSmsLoggedIn()) {
                    showRepliedInfo();
                } else {
                    if (presenter != null) {
                        presenter.verifyLogin();
                    }
                }
                break;
            case 1:
                presenter.deleteComment(feed.id, event.comment);
                break;
            // lastKey is the key of the event's comment and empty when it is null. The list's
            // placeholder row carries the key of the last loaded comment.
            case 4:
                String lastCommentId = event.comment != null ? event.comment.key : "";
                presenter.loadComments(feed.id, lastCommentId);
                break;
            // Resends a failed row with its own key as fakeId, so the server answer replaces that
            // same row.
            case 5:
                Comment comment = event.comment;
                if (comment != null) {
                    Comment parent = comment.parent;
                    String parentId = parent != null ? parent.key : "";
                    presenter.postComment(feed.id, parentId, comment.text, comment.key);
                }
                break;
            case 6:
                if (listFragment != null) {
                    listFragment.removeLocalComment(event.comment);
                }
                break;
            // Actions 3 and 7 come from a completed flag or delete. The count is never lowered
            // below zero, and a FeedCallback is posted only when it changed.
            case 3:
            case 7:
                if (listFragment != null) {
                    listFragment.removeComment(event.comment);
                }

                if (feed.commentCount > 0) {
                    feed.commentCount--;
                    EventBus.getDefault().post(new FeedCallback(feed, 4, position));
                }
                break;
        }
    }
}
