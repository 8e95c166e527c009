/*
 * Base fragment for a refreshable feed list paired with a FeedsPresenter: the presenter loads
 * pages and hands them back through the FeedsView methods, and this class shows them, opens the
 * detail screen on a tap and keeps rows in step with bus events. Impressions for the visible range
 * are reported when scrolling stops, shortly after a load, on resume and when the page becomes
 * visible. The presenter is attached in initAdapter and detached in onDestroyView, where the bus
 * registration made in onInflated is also undone.
 */
package com.milavia.video.mvp.main.videolist;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.aspsine.irecyclerview.EndlessRecyclerView;
import com.milavia.video.events.FeedCallback;
import com.milavia.video.events.FeedCardModel;
import com.milavia.video.events.TextFlag;
import com.milavia.video.mvp.detail.VideoDetailActivity;
import com.milavia.video.mvp.main.adapter.FeedListAdapter;
import com.milavia.video.utils.ClickThrottle;
import com.milavia.video.utils.ToastUtils;
import com.video.yoha.R;
import com.syvano.Feed;
import com.syvano.events.EventManager;
import com.syvano.events.EventTracker;
import com.syvano.events.impression.ImpressionTracker;
import com.syvano.list.RefreshFragment;
import com.syvano.list.adapter.BaseRecyclerAdapter;
import com.syvano.list.listener.OnItemClickListener;

import java.util.List;

import de.greenrobot.event.EventBus;

public abstract class BaseFeedsFragment extends RefreshFragment<Feed> implements
        FeedsPresenter.FeedsView {
    /**
     * Created in onInflated, attached to this view in initAdapter and detached in onDestroyView.
     */
    protected FeedsPresenter presenter;
    protected ProgressBar progressBar;
    /**
     * Main-thread handler used for the delayed impression reports and the posted refresh start.
     */
    private Handler mainHandler2 = new Handler(Looper.getMainLooper());
    /**
     * Tag of the feeds shown, empty until a subclass sets it; it also travels in the detail event.
     */
    protected String tagId = "";

    protected void reportVisibleImpressions() {
        if (isResumed() && getUserVisibleHint()) {
            // First is clamped to 0 so a negative position never reaches the adapter.
            int first = Math.max(0, recyclerView.getFirstItemPosition());
            int last = recyclerView.getLastItemPosition();
            // A single visible item (first equal to last) is reported too; with nothing laid out
            // last is negative and nothing is reported.
            if (last >= first) {
                for (int i = first; i <= last; i++) {
                    Feed meta = adapter.getItem(i);
                    if (meta != null)
                        ImpressionTracker.getInstance().trackImpression(meta, i,
                                "impression_main", getSourceName());
                }
            }
        }
    }

    protected abstract String getSourceName();

    /**
     * The fragment's hashCode identifies this list, so a CodeMatcher event compared against
     * hashCode() in a subclass can scroll this list back to the viewed position; the whole item
     * list and the tag go along.
     */
    protected FeedCardModel createDetailEvent(int position) {
        return new FeedCardModel(hashCode(), adapter.getItems(), tagId, position);
    }

    @Override
    protected void initRecyclerView(View rootView) {
        super.initRecyclerView(rootView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Work is done only once scrolling settles, not on every frame of a drag or fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleImpressions();
                    EventManager.getInstance().flushDelayed();
                }
            }
        });
    }

    /**
     * Copies the favorited flag onto the matching item and redraws its row; an id that is not
     * found leaves the list unchanged.
     */
    protected void updateFeed(Feed event) {
        if (adapter != null && adapter instanceof FeedListAdapter) {
            FeedListAdapter fadapter = (FeedListAdapter) adapter;
            int index = fadapter.findPositionById(event.id);
            if (index != -1) {
                Feed feed = (Feed) fadapter.getItem(index);
                feed.favorited = event.favorited;
                fadapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void onDataLoaded(List<Feed> items, boolean isAppended) {
        super.onDataLoaded(items, isAppended);
        // VideoFeedsFragment calls this super method first and adds the items afterwards, so the
        // report is posted 100 ms later to read a visible range that includes them.
        mainHandler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportVisibleImpressions();
            }
        }, 100);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_feeds_fragment;
    }

    @Override
    protected void onInflated() {
        super.onInflated();
        presenter = createPresenter();
        progressBar = rootView.findViewById(R.id.refresh_loading);
        // Registers the onEventMainThread handlers of this class and its subclasses; unregistered
        // in onDestroyView.
        EventBus.getDefault().register(this);
    }

    protected FeedsPresenter createPresenter() {
        return new FeedsPresenter();
    }


    @Override
    protected void initAdapter() {
        super.initAdapter();
        // The cast assumes createAdapter returns a FeedListAdapter, as VideoFeedsFragment does;
        // any other adapter would throw ClassCastException here.
        FeedListAdapter f = (FeedListAdapter) this.adapter;
        f.setKeyword(getSourceName());
        this.adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Object item, int position) {
                // Taps within the throttle window are dropped so the detail screen opens once;
                // pending events are sent before it opens.
                if (!ClickThrottle.isFastClick()) {
                    EventManager.getInstance().flushPending();
                    VideoDetailActivity.start(getActivity(), getSourceName(), createDetailEvent(position));
                    if (item != null && item instanceof Feed) {
                        Feed feed = (Feed) item;
                        EventTracker.trackWithSource("click_video",
                                getSourceName(), EventTracker.buildFeedBundle(feed, position));
                    }
                }
            }
        });

        // Runs after the adapter exists, since attachView builds the index resolver from
        // getFeedAdapter.
        presenter.attachView(getActivity().getApplicationContext(), this);
    }

    public EndlessRecyclerView getEndlessRecyclerView() {
        return recyclerView;
    }

    @Override
    public void startRefresh() {
        // Checked twice: once to skip posting, and again on the main thread because another
        // refresh may have started in between. A disabled refresh layout (e.g. the follow tab with
        // no follows) starts no refresh.
        if (refreshLayout.isEnabled() && !refreshLayout.isRefreshing()) {
            mainHandler2.post(new Runnable() {
                @Override
                public void run() {
                    if (!refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                }
            });
        }
    }

    @Override
    public BaseRecyclerAdapter<Feed, ?> getFeedAdapter() {
        return adapter;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return getEndlessRecyclerView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching also makes the presenter drop its index resolver and refresh history.
        presenter.detachView();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(final FeedCallback event) {
        Log.e("", "base feed onEventMainThread(final FeedActionEvent event) ");
        // Actions 2, 6 and 7 remove the feed from both list and database; 6 also tells the user it
        // was not found.
        if (event.action == 2 || event.action == 7 || event.action == 6) {
            if (event.action == 6) {
                ToastUtils.showAlert(getActivity(), R.string.feed_not_found);
            }
            // The item is removed from the list first, then its stored row is deleted by id.
            adapter.removeItem(event.feed);
            presenter.deleteFeed(event.feed);
        } else {
            // A known position gets its counters copied and its row redrawn in place; without a
            // position the whole list is just redrawn.
            if (event.position >= 0) {
                Feed feed = adapter.getItem(event.position);
                if (feed != null) {
                    feed.favorited = event.feed.favorited;
                    feed.favCount = event.feed.favCount;
                    feed.downloadCount = event.feed.downloadCount;
                }
                adapter.notifyItemChanged(event.position);
            } else {
                adapter.notifyDataSetChanged();
            }
            // A feed that was just unfavorited under action 3 is also updated by id.
            if (event.action == 3 && !event.feed.favorited) {
                updateFeed(event.feed);
            }
            // Every action other than a removal writes the updated feed back to the database.
            presenter.saveFeed(event.feed);
        }
    }

    /**
     * The presenter updates every matching item; the visible range lets it also set the follow
     * buttons of rows on screen directly.
     */
    public void onEventMainThread(TextFlag event) {
        if (presenter != null) {
            presenter.onFollowChanged(event,
                    recyclerView.getFirstItemPosition(),
                    recyclerView.getLastItemPosition());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page the user is looking at reports on resume; a hidden page waits for
        // setUserVisibleHint.
        if (getUserVisibleHint()) {
            reportVisibleImpressions();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // reportVisibleImpressions still checks isResumed, so a hint that arrives before
            // resume reports nothing when the 200 ms delay ends.
            mainHandler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportVisibleImpressions();
                }
            }, 200);
        }
    }
}
