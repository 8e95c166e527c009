/*
 * Drives the follow button inside a user card row: it hides the button on the signed-in user's own
 * card, shows followed or follow text, and on click asks its presenter to toggle the state. The
 * presenter holds this button weakly and reports back through isShowing and setFollowed once the
 * request returns, so the shown state changes only after the server answers.
 */
package com.milavia.video.mvp.follow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.milavia.video.utils.ToastUtils;
import com.milavia.video.mvp.holder.UserCardHolder;
import com.video.yoha.R;
import com.syvano.User;
import com.syvano.storage.UserProfileManager;
import com.syvano.widgets.TextDrawableView;

public class FollowButton extends UserCardHolder implements View.OnClickListener {

    TextDrawableView button;
    private View divider;
    /**
     * Each button has its own presenter, so a reply goes back to the button that sent the request.
     */
    FollowPresenter presenter = new FollowPresenter();
    private String lastPage = "";
    private String source = "";
    boolean hideButton;

    private void updateView() {
        if (button != null) {
            if (hideButton || isSelf()) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
                // Attaching again on each visible update keeps the presenter's weak reference
                // pointed at this button after the row is rebound.
                presenter.attachView(this);
                if (user != null) {
                    button.setOnClickListener(this);
                    button.setSelected(user.followed);
                    button.setText(user.followed ? R.string.followed : R.string.follow);
                }
            }
        }
    }

    /**
     * Compares by reference, not by id, so a row rebound to a new object for the same user counts
     * as showing someone else.
     */
    boolean isShowing(User other) {
        return user == other;
    }

    private boolean isSelf() {
        return user != null && UserProfileManager.getInstance().getCurrentProfile().userId.equals(user.userId);
    }

    public FollowPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void bindViews(View itemView) {
        super.bindViews(itemView);
        if (itemView != null) {
            button = itemView.findViewById(R.id.follow_btn);
            divider = itemView.findViewById(R.id.divider_view);
            // Gives the presenter the row's context, with no list view attached.
            presenter.attachView(itemView.getContext(), null);
        }
    }

    @Override
    public void bindUser(User user, int position) {
        super.bindUser(user, position);
        this.user = user;
        this.position = position;
        updateView();
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setFollowed(boolean followed) {
        if (user != null && button != null) {
            button.setEnabled(true);
            user.followed = followed;
            updateView();
            button.postInvalidate();
        }
    }

    public void setLastPage(String lastPage) {
        this.lastPage = lastPage;
    }

    @Override
    public void onClick(View v) {
        if (user.isAndroid()) {
            ToastUtils.show(v.getContext(), R.string.can_not_be_followed);
        } else {

            if (UserProfileManager.getInstance().isSmsLoggedIn()) {
                // While a signed-in user's request runs the button stays disabled; setFollowed, or
                // the presenter for a row now showing someone else, turns it back on. A signed-out
                // click leaves it enabled, since the presenter opens login instead.
                button.setEnabled(false);
            }

            // A 100 ms pulse up to 1.05 scale; the end listener snaps both axes back to 1.
            button.animate().scaleX(1.05f).scaleY(1.05f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    button.setScaleX(1f);
                    button.setScaleY(1f);
                }
            }).setDuration(100).start();

            presenter.toggleFollow(user, source, lastPage, lastPage);
        }
    }
}
