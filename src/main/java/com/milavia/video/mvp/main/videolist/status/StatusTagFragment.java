/*
 * Shows the feeds of one status tag in a refreshable, endless list driven by StatusTagPresenter.
 * initViews builds the list, then attaches the presenter and asks it to load the tag. On the tab
 * where isWhatsAppSelected is true, refresh and load-more are off and feeds arrive one by one
 * through onWhatsAppFeedAdded. Other tabs receive batches through onDataLoaded, which drops
 * duplicates and either passes them to addItems or inserts them before the existing items.
 * Impressions are reported when scrolling stops, after each load, on resume and on becoming
 * visible, and the shared video player pauses whenever the fragment is hidden or no longer
 * visible.
 */
package com.milavia.video.mvp.main.videolist.status;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.aspsine.irecyclerview.EndlessRecyclerView;
import com.milavia.video.app.AlaskaApp;
import com.milavia.video.config.AppConfig;
import com.milavia.video.events.FeedCallback;
import com.milavia.video.mvp.mainlist.video.player.Mp4VideoPlayer;
import com.milavia.video.mvp.main.videolist.status.adapter.StatusVideoAdapter;
import com.milavia.video.utils.ListUtils;
import com.milavia.video.utils.ToastUtils;
import com.video.yoha.R;
import com.syvano.Category;
import com.syvano.Feed;
import com.syvano.events.EventManager;
import com.syvano.events.impression.ImpressionTracker;
import com.syvano.fragment.BaseFragment;
import com.syvano.list.adapter.BaseRecyclerAdapter;
import com.syvano.list.footerview.BelvaLinFooter;

import de.greenrobot.event.EventBus;

import java.util.List;

public class StatusTagFragment extends BaseFragment implements StatusTagPresenter.StatusTagView {
    /**
     * Set only in newInstance; several callbacks check it for null before use.
     */
    private Category statusTag;
    private SwipeRefreshLayout refreshLayout;
    private EndlessRecyclerView recyclerView;
    private StatusVideoAdapter adapter;
    private StatusTagPresenter presenter;
    private ViewStub emptyViewStub;
    private View toastLayout;
    private TextView toastText;
    /**
     * True from initViews until the tip is shown, so the tip appears at most once per created
     * view.
     */
    private boolean pendingToast = false;

    /**
     * Main-thread handler for the delayed scroll, tip and exposure tasks; onDestroyView empties
     * its queue so none of them runs on a torn-down view.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * String resource for the empty view, chosen in newInstance from the tag type.
     */
    private int emptyTipResId = 0;

    public static StatusTagFragment newInstance(Category statusTag) {
        StatusTagFragment frament = new StatusTagFragment();
        frament.statusTag = statusTag;
        frament.emptyTipResId = statusTag.isWhatsApp() ?
                R.string.no_whats_app_data : R.string.no_data_can_be_displayed;
        return frament;
    }

    /**
     * Used by the hide animation on each frame; the params must be set again for the new height to
     * take effect.
     */
    private void setToastHeight(int newHeight) {
        ViewGroup.LayoutParams lp = toastLayout.getLayoutParams();
        lp.height = newHeight;
        toastLayout.setLayoutParams(lp);
    }

    /**
     * With refresh true the feeds go through addItems and, 200 ms later, the list scrolls down 50
     * px if it still exists; otherwise they are inserted before any existing items, the whole list
     * redraws, and the tip may then show.
     */
    private void appendFeeds(List<Feed> feeds, boolean refresh) {
        if (refresh) {
            adapter.addItems(feeds);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView != null) {
                        recyclerView.smoothScrollBy(0, 50);
                    }
                }
            }, 200);
        } else {
            // Inserting at index 0 puts new feeds above the existing ones; on an empty list a
            // plain addAll gives the same order.
            if (adapter.getItemCount() > 0) {
                adapter.getItems().addAll(0, feeds);
            } else {
                adapter.getItems().addAll(feeds);
            }
            adapter.notifyDataSetChanged();

            showToastIfNeeded();
        }
    }

    private void initRecyclerView() {
        refreshLayout = findView(R.id.swipe_refresh);
        recyclerView = findView(R.id.recycler_view);
        // The selected-by-scan tab gets its feeds from the scanner, so pull-to-refresh and
        // load-more are turned off there; the other tabs also get a footer for load-more.
        if (isWhatsAppSelected()) {
            refreshLayout.setEnabled(false);
            recyclerView.setRefreshEnabled(false);
            recyclerView.setLoadMoreEnabled(false);
        } else {
            refreshLayout.setEnabled(true);
            recyclerView.setRefreshEnabled(true);
            recyclerView.setLoadMoreEnabled(true);
            recyclerView.setLoadMoreFooterView(new BelvaLinFooter(getActivity()));
        }

        // The listener is installed on every tab; StatusTagPresenter.refreshTag does nothing on
        // the scan tab anyway.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (statusTag != null) {
                    presenter.refreshTag(statusTag.id);
                }
            }
        });
        recyclerView.setOnLoadMoreListener(new com.aspsine.irecyclerview.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (statusTag != null) {
                    presenter.loadMore(statusTag.id);
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new StatusVideoAdapter();
        recyclerView.setAdapter(adapter);
        emptyViewStub = findView(R.id.vs_empty);
        recyclerView.setEmptyViewStub(emptyViewStub);
        recyclerView.setOnEmptyViewListener(new com.aspsine.irecyclerview.OnEmptyViewListener() {
            @Override
            public void onEmptyViewShown(View emptyView) {
                if (emptyView != null) {
                    Log.e("", "### onShowEmptyView ");
                    // The list is hidden while the empty view shows; onDataLoaded and
                    // onWhatsAppFeedAdded make it visible again when feeds for this tag arrive.
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the empty view retries with a refresh, except on the scan
                            // tab, where no server request is made.
                            if (!isWhatsAppSelected()) {
                                StatusTagFragment.this.startRefresh();
                            }
                        }
                    });
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is counted only once scrolling settles, not on every scroll frame, and
                // EventManager.flushDelayed follows each count.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportExposure();
                    EventManager.getInstance().flushDelayed();
                }
            }
        });
    }

    /**
     * The empty view and its text view may both be absent, so each is checked before the
     * tag-specific message is set.
     */
    private void updateEmptyTip() {
        if (recyclerView.getEmptyView() != null) {
            TextView emptyText = recyclerView.getEmptyView().findViewById(R.id.empty_tips_text);
            if (emptyText != null) {
                emptyText.setText(emptyTipResId);
            }
        }
    }

    /**
     * Reports only while resumed and visible to the user. Position 0 is clamped, and nothing is
     * reported unless at least one item shows (last >= first).
     */
    private void reportExposure() {
        if (isResumed() && getUserVisibleHint()) {
            // Example: if the list reports first -1 and last 3, positions 0 to 3 are reported; if
            // last is -1, first becomes 0 and nothing is reported.
            int first = Math.max(0, recyclerView.getFirstItemPosition());
            int last = recyclerView.getLastItemPosition();
            Log.e("", "### first : " + first + ", last : " + last);
            if (last >= first) {
                for (int i = first; i <= last; i++) {
                    // Positions that yield no feed are skipped, so the loop never passes null to
                    // the tracker.
                    Feed feed = (Feed) adapter.getItem(i);
                    if (feed != null) {
                        ImpressionTracker.getInstance()
                                .trackImpression(feed, i, "impression_main", "status");
                    }
                }
            }
        }
    }

    private void showToastIfNeeded() {
        // All conditions must hold at once: tip still pending, fragment visible, scan tab
        // selected, and at least one item present. appendFeeds and the delayed task in
        // setUserVisibleHint both call this, so the tip shows on whichever comes last. Once shown,
        // it hides itself after 4 s.
        if (pendingToast && getUserVisibleHint()
                && isWhatsAppSelected() && adapter != null && adapter.getItemCount() > 0) {
            pendingToast = false;
            toastText.setText(R.string.friends_status_tips);
            toastLayout.setAlpha(1f);
            toastLayout.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideToastAnimated();
                }
            }, 4000);
        }
    }

    /**
     * Collapses the tip from its measured height to 0 over 500 ms; a tip whose height is 0 is left
     * as it is.
     */
    private void hideToastAnimated() {
        if (toastLayout != null && toastLayout.getHeight() > 0) {
            final int viewH = toastLayout.getHeight();
            ValueAnimator animator = ValueAnimator.ofInt(viewH, 0);
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    setToastHeight((int) valueAnimator.getAnimatedValue());
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    resetToast();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    resetToast();
                }

                // Runs on both end and cancel, hiding the tip and restoring its original height so
                // any later showing uses the full size.
                private void resetToast() {
                    toastLayout.setVisibility(View.GONE);
                    setToastHeight(viewH);
                }
            });
            animator.start();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.status_list_layout;
    }

    @Override
    protected void initViews() {
        // Set before anything loads, so the first items that reach the scan tab can trigger the
        // tip.
        pendingToast = true;
        // Paired with unregister in onDestroyView; FeedCallback events arrive in
        // onEventMainThread.
        EventBus.getDefault().register(this);
        initRecyclerView();
        toastLayout = findView(R.id.status_toast_layout);
        toastText = findView(R.id.toast_tv);
        presenter = new StatusTagPresenter();
        // attachView must come before loadLocal, because loadLocal asks the attached view which
        // tab is selected.
        presenter.attachView(getActivity(), this);
        presenter.loadLocal(statusTag.id);
    }

    @Override
    public boolean isWhatsAppSelected() {
        return statusTag != null && statusTag.isWhatsApp();
    }

    @Override
    public void startRefresh() {
        // Skips the call while a refresh is already running; posting defers the spinner and the
        // request to the layout's message queue.
        if (!refreshLayout.isRefreshing() && statusTag != null) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    presenter.refreshTag(statusTag.id);
                }
            });
        }
    }

    @Override
    public BaseRecyclerAdapter<Feed, ?> getFeedAdapter() {
        return adapter;
    }

    @Override
    public void onWhatsAppFeedAdded(Feed feed) {
        // Accepts a scanned feed only if its tag equals this fragment's tag id, ignoring case, and
        // the adapter does not already contain it by Feed.equals.
        if (feed != null && !TextUtils.isEmpty(feed.getCategoryTag())) {
            if (statusTag != null && feed.getCategoryTag().equalsIgnoreCase(statusTag.id)
                    && !adapter.getItems().contains(feed)) {
                // Reverses the GONE set when the empty view was shown.
                recyclerView.setVisibility(View.VISIBLE);
                adapter.addItem(feed);
            }
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onDataLoaded(List<Feed> feeds, boolean append) {
        // Every load stops all three progress indicators, even when the batch is discarded below.
        refreshLayout.setRefreshing(false);
        recyclerView.setRefreshing(false);
        recyclerView.stopLoadMore();

        if (ListUtils.isNotEmpty(feeds)) {
            // Only the first feed's tag is checked; a batch for another tag is dropped and the
            // list stays as it is.
            if (!feeds.get(0).getCategoryTag().equalsIgnoreCase(statusTag.id)) {
                return;
            }
            recyclerView.setVisibility(View.VISIBLE);

            //去除重复feed
            feeds.removeAll(adapter.getItems());
            // If every feed was already listed, nothing is added, and neither the scroll nor the
            // tip check runs.
            if (ListUtils.isNotEmpty(feeds)) {
                appendFeeds(feeds, append);
            }
        } else {
            // An empty result only redraws the current items.
            adapter.notifyDataSetChanged();
        }

        updateEmptyTip();
        // Exposure is reported 100 ms later, so the redraw requested above has a chance to lay out
        // the new rows first.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportExposure();
            }
        }, 100);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching stops the presenter's scanner and its pending tasks before the items are
        // cleared.
        presenter.detachView();
        adapter.clearItems();
        toastText.clearAnimation();
        // Drops any pending scroll, tip or exposure task.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLoadComplete() {
        refreshLayout.setRefreshing(false);
        recyclerView.setRefreshing(false);
        recyclerView.stopLoadMore();
    }

    /**
     * EventBus calls this on the main thread for every posted FeedCallback, so each registered tag
     * fragment tries to remove the feed and each calls presenter.deleteFeed.
     */
    public void onEventMainThread(FeedCallback event) {
        // Only actions 2 and 6 remove the feed from the list and from storage; 6 also tells the
        // user it was not found.
        if (event.action == 2
                || event.action == 6) {
            if (event.action == 6) {
                ToastUtils.showLong(getActivity(), R.string.feed_not_found);
            }
            adapter.removeItem(event.feed);
            presenter.deleteFeed(event.feed);
        }
    }

    /**
     * Set once and never cleared, so the end-of-list toast shows at most once per fragment
     * instance.
     */
    private boolean hasShownEndTip = false;
    @Override
    public void setRefreshing(boolean isLoadMore) {
        // Nothing happens when isLoadMore is false.
        if (isLoadMore && !hasShownEndTip) {
            ToastUtils.show(AlaskaApp.getInstance(), R.string.watched_all_the_videos);
            hasShownEndTip = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // StatusPresenter hides this fragment when another tag is chosen, so the shared player
            // pauses at that point.
            Mp4VideoPlayer.getInstance().pauseVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An exposure on resume counts only if the user can currently see this fragment.
        if (getUserVisibleHint()) {
            reportExposure();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            Mp4VideoPlayer.getInstance().pauseVideo();
        }
        if (isVisibleToUser) {
            AppConfig.getInstance().markStatusFrameShown();
            // The tip and exposure are retried 100 ms later; both check getUserVisibleHint, which
            // is now true.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToastIfNeeded();
                    reportExposure();
                }
            }, 100);
        }
    }
}
