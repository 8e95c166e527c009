/*
 * Serves two clients: list fragments, through loadFollowers and loadFollowing, and single follow
 * buttons, through toggleFollow. A toggle tracks an analytics event, then sends a signed-out user
 * to login or calls follow or unfollow depending on the current state. The reply flips the user's
 * followed flag and fan count, updates the button if it still shows that user, and posts a
 * TextFlag so open lists can sync. List loads pass the cursor through and turn each reply into
 * onDataLoaded or onLoadComplete on the attached view.
 */
package com.milavia.video.mvp.follow;

import android.os.Bundle;
import android.text.TextUtils;

import com.milavia.video.base.BasePresenter;
import com.milavia.video.events.TextFlag;
import com.milavia.video.utils.ListUtils;
import com.milavia.video.mvp.login.LoginActivity;
import com.syvano.User;
import com.syvano.ValueItem;
import com.syvano.api.UserApi;
import com.syvano.callback2.BooleanCallback;
import com.syvano.callback2.ResultCallback;
import com.syvano.events.EventTracker;
import com.syvano.list.RefreshView;
import com.syvano.storage.UserProfileManager;

import java.lang.ref.WeakReference;
import java.util.List;

import de.greenrobot.event.EventBus;

public class FollowPresenter extends BasePresenter<RefreshView<User>> {
    /**
     * Set by the list fragment to the listed user's id and copied into every TextFlag posted.
     */
    private String source = "";
    final UserApi api = new UserApi();
    /**
     * Held weakly, so a pending request does not keep a scrolled-away row alive.
     */
    WeakReference<FollowButton> viewRef;

    private void onFollowResult(ValueItem e, final User user, final Boolean result) {
        // followed flips only on an explicit true result; if the request fails, the state stays as
        // it was.
        if (result != null && result) {
            user.followed = !user.followed;
        }
        // The fan count changes only with the flag, on an explicit true result, and it never drops
        // below zero; for example 0 stays 0 on unfollow.
        if (result != null && result) {
            if (user.followed) {
                user.fansCount++;
            } else {
                user.fansCount = Math.max(0, user.fansCount - 1);
            }
        }

        // The button is held weakly, so a destroyed row is skipped without being kept alive. A row
        // rebound to another user while the request ran only gets its button turned back on.
        if (viewRef != null && viewRef.get() != null) {
            if (viewRef.get().isShowing(user)) {
                viewRef.get().setFollowed(user.followed);
            } else {
                viewRef.get().button.setEnabled(true);
            }
        }
        // Posted on every reply, failed ones included, carrying whatever follow state the user has
        // after it.
        TextFlag flag = new TextFlag(user.userId, user.followed);
        flag.source = source;
        EventBus.getDefault().post(flag);
    }

    public FollowPresenter attachView(FollowButton followButton) {
        viewRef = new WeakReference<>(followButton);
        return this;
    }

    public FollowPresenter setSource(String source) {
        this.source = source;
        return this;
    }

    /**
     * The event name reflects the state before the toggle: a user with followed true is tracked as
     * "unfollow". The event is recorded even when a signed-out user is then sent to login.
     */
    public void toggleFollow(final User user, String pageSource, String trackSource, String lastPage) {
        if (user != null) {
            Bundle bundle = new Bundle();
            bundle.putString("author_id", user.userId);
            if (!TextUtils.isEmpty(lastPage)) {
                bundle.putString("last_page", lastPage);
            }
            EventTracker.trackWithSource(user.followed ? "unfollow" : "follow", trackSource, bundle);
            if (!UserProfileManager.getInstance().isSmsLoggedIn()) {
                LoginActivity.start(getContext());
            } else if (user.followed) {
                api.unfollowUser(user.userId, new BooleanCallback() {
                    @Override
                    public void onResult(ValueItem e, Boolean result) {
                        onFollowResult(e, user, result);
                    }
                });
            } else {
                api.followUser(user.userId, new BooleanCallback() {
                    @Override
                    public void onResult(ValueItem e, Boolean result) {
                        onFollowResult(e, user, result);
                    }
                });
            }
        }
    }

    public void loadFollowing(String user_id, final String last_location) {
        // No request is made for an empty id.
        if (TextUtils.isEmpty(user_id)) {
            return;
        }
        api.getFollowing(user_id, last_location, new ResultCallback<List<User>>() {
            @Override
            public void onResult(ValueItem e, List<User> users) {
                // Replies that arrive after the view has detached are dropped.
                if (isViewAttached()) {
                    // An error and an empty page both end in onLoadComplete; a cursor of "" gives
                    // loadMore false, any other cursor gives true.
                    if (e == null && ListUtils.isNotEmpty(users)) {
                        getView().onDataLoaded(users, !TextUtils.isEmpty(last_location));
                    } else {
                        getView().onLoadComplete();
                    }
                }
            }
        });

    }

    /**
     * Same flow as loadFollowing, but against the fans list.
     */
    public void loadFollowers(String user_id, final String last_location) {
        if (TextUtils.isEmpty(user_id)) {
            return;
        }
        api.getFans(user_id, last_location, new ResultCallback<List<User>>() {
            @Override
            public void onResult(ValueItem e, List<User> users) {
                if (isViewAttached()) {
                    if (e == null && ListUtils.isNotEmpty(users)) {
                        getView().onDataLoaded(users, !TextUtils.isEmpty(last_location));
                    } else {
                        getView().onLoadComplete();
                    }
                }
            }
        });
    }
}
