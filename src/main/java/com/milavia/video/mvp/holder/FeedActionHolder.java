/*
 * Handles the action bar under a feed card, where one click listener dispatches on the clicked
 * view's id to the save, comment, share, report and like actions. Every action except comment
 * first needs a network connection and otherwise shows a toast. feed, position, source and the two
 * animated buttons are fields read at click time rather than captured, so they must hold the
 * current card's values before clicks arrive. Saving and liking go through FeedActionPresenter,
 * sharing through ShareHelper.
 */
package com.milavia.video.mvp.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.milavia.video.mvp.comment.CommentsActivity;
import com.milavia.video.mvp.main.presenter.FeedActionPresenter;
import com.milavia.video.mvp.main.presenter.ShareHelper;
import com.milavia.video.mvp.mainlist.widgets.NewsActionButton;
import com.milavia.video.utils.DeviceInfo;
import com.video.yoha.R;
import com.syvano.Feed;

public class FeedActionHolder extends BaseCardHolder<Feed> {


    /**
     * Shared with the owner through getActionPresenter.
     */
    private FeedActionPresenter actionPresenter = new FeedActionPresenter();
    /**
     * Passed as both trailing arguments to share and report; it defaults to empty until setSource
     * is called.
     */
    private String source = "";
    private ShareHelper shareHelper = new ShareHelper();

    private Feed feed;
    private int position;

    /**
     * While false, a comment click goes to onCommentUnavailable instead of opening the comments
     * screen.
     */
    private boolean commentsEnabled = false;
    private NewsActionButton likeButton, saveButton;

    /**
     * Grows the view by 10% over 150ms and snaps its scale back to 1 when the animation ends; it
     * is used where the button's own animation is not played.
     */
    private void animateClick(final View v) {
        //添加动画
        v.animate().scaleX(1.1f).scaleY(1.1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setScaleX(1.0f);
                v.setScaleY(1.0f);
            }
        }).setDuration(150).start();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean hasNetwork = DeviceInfo.isNetworkConnected(view.getContext());
            // Only the comment id is exempt from the network check.
            if (view.getId() != R.id.news_action_comment && !hasNetwork) {
                Toast.makeText(view.getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
                return;
            }
            switch (view.getId()) {
                case R.id.news_action_save:
                    // The choice of animation depends on the state before the presenter is called:
                    // the button's own animation plays only when the feed is not yet favorited.
                    if (!feed.favorited) {
                        saveButton.playAnimation();
                    } else {
                        animateClick(saveButton);
                    }
                    actionPresenter.toggleLike(feed, position);
                    break;
                case R.id.news_action_comment:
                    // With no feed bound, a comment click does nothing.
                    if (feed != null) {
                        if (commentsEnabled) {
                            CommentsActivity.start(view.getContext(), feed, position);
                        } else {
                            onCommentUnavailable(view.getContext());
                        }
                    }
                    break;
                case R.id.news_action_share:
                    shareHelper.share(view.getContext(), feed, position, source, source);
                    break;
                case R.id.news_action_report:
                    actionPresenter.reportFeed(feed, position, source, source);
                    break;
                case R.id.news_action_like:
                    // As with save, the full animation plays only when the feed is not yet liked.
                    if (!feed.liked) {
                        likeButton.playAnimation();
                    } else {
                        animateClick(likeButton);
                    }
                    actionPresenter.onFeedChanged(feed, position);
                    break;
            }
        }
    };

    private void onCommentUnavailable(Context context) {
    }


    public FeedActionPresenter getActionPresenter() {
        return actionPresenter;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
