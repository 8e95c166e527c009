/*
 * Screen that shows one user's profile and video grid. The User arrives as a Parcelable extra;
 * initView shows the counts it carries, binds the follow button and the follower and following
 * links, and requests the user's videos, which are appended to the grid. Bus events then keep the
 * screen current: a UserStatsEvent for this user replaces all three counts, a deleted-video
 * FeedCallback removes the item, and a TextFlag for this user reshows the fans count. Tapping a
 * video opens the detail screen on the grid's list at that position.
 */
package com.milavia.video.mvp.usercenter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.video.base.BaseActionBarActivity;
import com.milavia.video.events.FeedCallback;
import com.milavia.video.events.FeedCardModel;
import com.milavia.video.events.TextFlag;
import com.milavia.video.mvp.detail.VideoDetailActivity;
import com.milavia.video.mvp.follow.FollowActivity;
import com.milavia.video.mvp.follow.FollowButton;
import com.milavia.video.mvp.main.adapter.UserVideoListAdapter;
import com.milavia.video.utils.ClickThrottle;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvano.Feed;
import com.syvano.Profile;
import com.syvano.User;
import com.syvano.ValueItem;
import com.syvano.api.FeedApi;
import com.syvano.callback2.FavoritesCallback;
import com.syvano.data.UserStatsEvent;
import com.syvano.list.listener.OnItemClickListener;
import com.syvano.storage.UserProfileManager;
import com.video.yoha.R;

import java.util.List;

/**
 * A user's page: name, avatar, follower/following/video counts, a follow button for other users,
 * and the user's videos. The counts come with the first page of videos as a UserStatsEvent.
 */
public class ProfileActivity extends BaseActionBarActivity {

    private User user;
    private TextView fansView, followingView, postsView;
    private final FollowButton followButton = new FollowButton();
    private final UserVideoListAdapter adapter = new UserVideoListAdapter();

    public static void start(Context context, User user) {
        Intent intent = new Intent(context, ProfileActivity.class);
        // Stored under "user", the key initView reads back; without it the screen closes at once.
        intent.putExtra("user", user);
        context.startActivity(intent);
    }

    /**
     * Opens the signed-in user's own page.
     */
    public static void start(Context context, Profile profile) {
        // The post count is not copied here; it arrives with the UserStatsEvent.
        User user = new User(profile.userId, profile.avatar);
        user.name = profile.name;
        user.gender = profile.gender;
        user.accountType = profile.key;
        user.fansCount = profile.fansCount;
        user.followCount = profile.followCount;
        start(context, user);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    protected void initView() {
        super.initView();
        user = getIntent().getParcelableExtra("user");
        if (user == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_name)).setText(user.name);
        if (user.hasAvatar()) {
            ImageLoader.getInstance().displayImage(user.avatarUrl, (ImageView) findViewById(R.id.iv_avatar));
        }
        fansView = findViewById(R.id.tv_fans_count);
        followingView = findViewById(R.id.tv_follow_count);
        postsView = findViewById(R.id.tv_post_count);
        // Shows the counts the intent carried until the server's UserStatsEvent replaces them.
        showCounts(user.fansCount, user.followCount, user.feedCount);

        // The button view is bound on its own, so FollowButton finds only itself and hides itself
        // on the signed-in user's page.
        followButton.bindViews(findViewById(R.id.follow_btn));
        followButton.setSource("profile_page");
        followButton.bindUser(user, 0);

        findViewById(R.id.layout_fans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true opens this user's followers list and false the list of users they follow.
                FollowActivity.start(ProfileActivity.this, user.userId, true);
            }
        });
        findViewById(R.id.layout_following).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowActivity.start(ProfileActivity.this, user.userId, false);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Object item, int position) {
                // Taps that ClickThrottle counts as fast are ignored. The model takes this
                // activity's hashCode as its source id, an empty page tag and the adapter's own
                // item list.
                if (!ClickThrottle.isFastClick()) {
                    // The own videos may be deleted from the detail screen.
                    FeedCardModel model = new FeedCardModel(ProfileActivity.this.hashCode(),
                            adapter.getItems(), "", position);
                    // The id match against the current profile's id is case-insensitive; only a
                    // match enables delete.
                    model.showDelete = user.userId.equalsIgnoreCase(
                            UserProfileManager.getInstance().getCurrentProfile().id);
                    VideoDetailActivity.start(ProfileActivity.this, "profile_page", model);
                }
            }
        });
        new FeedApi().fetchUserFeeds(user.userId, "", new FavoritesCallback() {
            @Override
            public void onResult(ValueItem error, List<Feed> feeds) {
                // Results are dropped on an error, on a null list, or once the activity is
                // finishing; this is the only request made here, so the grid shows just what it
                // returns.
                if (error == null && feeds != null && !isFinishing()) {
                    adapter.addItems(feeds);
                }
            }
        });
    }

    private void showCounts(int fans, int following, int posts) {
        fansView.setText(String.valueOf(fans));
        followingView.setText(String.valueOf(following));
        postsView.setText(String.valueOf(posts));
    }

    /**
     * Called by the event bus on the main thread, so the count views can be set directly.
     */
    public void onEventMainThread(UserStatsEvent event) {
        // Events for any user arrive here, so only those matching this user's id are applied.
        if (user != null && TextUtils.equals(event.userId, user.userId)) {
            // Kept on the user so a follow toggle here counts from the server's numbers.
            user.fansCount = event.fansCount;
            user.followCount = event.followCount;
            user.feedCount = event.postCount;
            showCounts(event.fansCount, event.followCount, event.postCount);
        }
    }

    public void onEventMainThread(FeedCallback event) {
        // Action 7 is a deleted video.
        if (event.action == 7) {
            adapter.removeItem(event.feed);
        }
    }

    /**
     * After a follow toggle of this user, FollowPresenter has already changed user.fansCount.
     */
    public void onEventMainThread(TextFlag flag) {
        // Matched case-insensitively, unlike the exact match used for UserStatsEvent.
        if (user != null && user.userId.equalsIgnoreCase(flag.userId)) {
            fansView.setText(String.valueOf(user.fansCount));
        }
    }
}
