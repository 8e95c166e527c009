/*
 * Shows feeds from followed users, with an empty view that offers a discover button and tips when
 * nothing is shown. The current profile's follow count switches the refresh controls on or off at
 * adapter setup and after TextFlag and IntBox events, and a refresh starts on its own only when
 * the list is empty. Paged results are merged against the feeds already shown, and unfollowing
 * removes that user's feeds through FollowFeedPresenter. emptyStub.getCount() serves as the number
 * of feeds in the list when deciding whether the empty view or the discover button is shown.
 */
package com.milavia.video.mvp.main.videolist.follow;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.milavia.video.events.TextFlag;
import com.milavia.video.mvp.main.videolist.FeedsPresenter;
import com.milavia.video.mvp.main.videolist.VideoFeedsFragment;
import com.milavia.video.utils.ListUtils;
import com.video.yoha.R;
import com.syvano.Feed;
import com.syvano.data.IntBox;
import com.syvano.events.EventTracker;
import com.syvano.storage.UserProfileManager;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyFollowNewsFragment extends VideoFeedsFragment {

    public static MyFollowNewsFragment newInstance() {
        MyFollowNewsFragment fragment = new MyFollowNewsFragment();
        fragment.tagId = "follow";
        return fragment;
    }

    private Button discoverButton;
    private TextView emptyTipsText;

    /**
     * Runs each time the empty view is shown and looks both widgets up again from rootView; either
     * may be absent from the layout, hence the null checks.
     */
    private void initViews() {
        discoverButton = rootView.findViewById(R.id.discover_btn);
        if (discoverButton != null) {
            discoverButton.setVisibility(View.VISIBLE);
            discoverButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.track("my_follow_discovery_more", getSourceName());
                    // Posts IntBox 6 on the default bus; the IntBox handler below only updates
                    // refresh state for this value, acting further only on 4 and 3.
                    EventBus.getDefault().post(new IntBox(6));
                }
            });
        }
        emptyTipsText = rootView.findViewById(R.id.empty_tips_text);

        setEmptyTips();
    }

    /**
     * With no follows, both refresh controls are disabled so the user cannot pull an empty feed;
     * with follows, a refresh starts only if the list holds no feeds.
     */
    private void updateRefreshState() {
        if (getFollowCount() > 0) {
            refreshLayout.setEnabled(true);
            recyclerView.setRefreshEnabled(true);
            if (emptyStub.getCount() == 0) {
                startRefresh();
            }
        } else {
            recyclerView.setRefreshEnabled(false);
            refreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void initRecyclerView(View contentView) {
        super.initRecyclerView(contentView);
        // The empty view's discover button and tips are bound through initViews every time the
        // view is shown, not once at setup.
        this.recyclerView.setOnEmptyViewListener(new com.aspsine.irecyclerview.OnEmptyViewListener() {
            @Override
            public void onEmptyViewShown(View v) {
                initViews();
            }
        });
    }

    @Override
    public void onDataLoaded(List<Feed> feeds, boolean refresh) {
        // On a page load, feeds already shown are dropped from the new batch: 10 new feeds of
        // which 3 are shown leaves 7 to pass on. If nothing overlaps, the sizes match and the
        // shown items are cleared before the batch goes to the base class.
        if (!refresh && ListUtils.isNotEmpty(feeds)) {
            int sizeBefore = feeds.size();
            feeds.removeAll(getFeedAdapter().getItems());
            if (sizeBefore == feeds.size()) {
                // 本次数据与已展示的数据没有重复，清空已展示的结果
                getFeedAdapter().getItems().clear();
            }
        }
        super.onDataLoaded(feeds, refresh);
        // With feeds in the list, the discover button is hidden.
        if (emptyStub.getCount() > 0 && discoverButton != null) {
            discoverButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_follow_feed;
    }

    @Override
    protected String getSourceName() {
        return "follow";
    }

    @Override
    protected FeedsPresenter createPresenter() {
        return new FollowFeedPresenter();
    }

    @Override
    protected void reportVisibleImpressions() {
        // Do nothing
    }

    @Override
    public void onLoadComplete() {
        super.onLoadComplete();
        // Shows the empty view only when the list holds no feeds.
        final int emptyCount = emptyStub.getCount();
        if (emptyCount == 0)
            emptyStub.show();
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // Same switch as updateRefreshState, but no refresh is started here, and with no follows
        // the empty view is shown at once instead of after a load.
        if (getFollowCount() > 0) {
            refreshLayout.setEnabled(true);
            recyclerView.setRefreshEnabled(true);
            // Calls the base reportVisibleImpressions directly, because this class overrides it to
            // do nothing.
            super.reportVisibleImpressions();
        } else {
            recyclerView.setRefreshEnabled(false);
            refreshLayout.setEnabled(false);
            emptyStub.show();
        }
    }

    private int getFollowCount() {
        // Reads the current profile on every call rather than keeping the count.
        return UserProfileManager.getInstance().getCurrentProfile().followCount;
    }

    @Override
    public void onEventMainThread(TextFlag flag) {
        // On unfollow, that user's feeds are removed and the discover button is hidden if feeds
        // remain; on follow it is hidden outright. In both cases refresh state is recomputed,
        // which may start a refresh if the list is now empty.
        if (!flag.followed) {
            ((FollowFeedPresenter) presenter).removeUserFeeds(flag.userId);
            if (emptyStub.getCount() > 0 && discoverButton != null) {
                discoverButton.setVisibility(View.GONE);
            }
        } else if (discoverButton != null) {
            discoverButton.setVisibility(View.GONE);
        }
        updateRefreshState();
    }

    @Override
    public void onEventMainThread(IntBox event) {
        updateRefreshState();
        // Refresh state is updated for every IntBox value; 4 also forces a refresh even when feeds
        // are shown, and 3 hides the empty view.
        if (event.value == 4) {
            startRefresh();
        }
        if (event.value == 3) {
            emptyStub.hide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (emptyStub != null && emptyStub.getCount() > 0 && discoverButton != null) {
            discoverButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void scrollToTopAndRefresh() {
        // With no follows, the scroll-and-refresh request is ignored, in line with the disabled
        // refresh controls.
        if (UserProfileManager.getInstance().getCurrentProfile().followCount > 0) {
            super.scrollToTopAndRefresh();
        }
    }

    /**
     * Called from initViews after the lookup; widgets that were not found are skipped.
     */
    public void setEmptyTips() {
        if (discoverButton != null) {
            discoverButton.setText(R.string.discover_more_users);
        }
        if (emptyTipsText != null) {
            emptyTipsText.setText(R.string.not_following_yet);
        }
    }
}
