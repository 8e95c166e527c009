/*
 * Concrete video feed list laid out in a staggered grid with even spacing around every item. It
 * loads the cached feeds for its tag once the adapter is ready, places older pages below and newer
 * pages on top, and shows a one-time notice when a load more finds nothing. Bus events let other
 * screens refresh it, load more, scroll it to a position or clear and reload it.
 */
package com.milavia.video.mvp.main.videolist;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.milavia.video.app.AlaskaApp;
import com.milavia.video.events.CodeMatcher;
import com.milavia.video.events.FeedPage;
import com.milavia.video.mvp.main.adapter.FeedListAdapter;
import com.milavia.video.utils.ClickThrottle;
import com.milavia.video.utils.ListUtils;
import com.milavia.video.utils.ToastUtils;
import com.video.yoha.R;
import com.syvano.Feed;
import com.syvano.util.ScreenUtils;
import com.syvano.list.adapter.BaseRecyclerAdapter;
import com.syvano.list.layoutmanager.FixedStaggeredGridLayoutManager;
import com.syvano.data.IntBox;

import java.util.List;

import de.greenrobot.event.EventBus;

public abstract class VideoFeedsFragment extends BaseFeedsFragment {
    /**
     * Keeps the end-of-list notice to once per fragment instance.
     */
    private boolean hasShownEnd = false;

    @Override
    public void onDataLoaded(List<Feed> feeds, boolean isAppended) {
        super.onDataLoaded(feeds, isAppended);
        if (isAppended) {
            // An appended page is also broadcast as a FeedPage of level 4 for this tag.
            adapter.addItems(feeds);
            EventBus.getDefault().post(FeedPage.create(4, tagId, feeds));
        } else if (ListUtils.isNotEmpty(feeds)) {
            // Newer feeds go in front of the existing items, or become the list when it is empty;
            // the whole list is then redrawn.
            if (adapter.getItemCount() > 0) {
                adapter.getItems().addAll(0, feeds);
            } else {
                adapter.getItems().addAll(feeds);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setRefreshing(boolean isLoadMore) {
        // Only a load more that came back empty shows the notice; an empty refresh does nothing
        // here, and no spinner state is changed.
        if (isLoadMore && !hasShownEnd) {
            ToastUtils.show(AlaskaApp.getInstance(), R.string.watched_all_the_videos);
            hasShownEnd = true;
        }

    }

    @Override
    protected void onInflated() {
        super.onInflated();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        return new FeedListAdapter();
    }

    @Override
    protected void onRefresh() {
        presenter.refreshTag(tagId);
    }

    @Override
    protected void onLoadMore() {
        presenter.loadMore(tagId);
    }

    @Override
    public void onLoadComplete() {
        super.onLoadComplete();
        if (adapter.getItemCount() == 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // Cached feeds load right after the base class has attached the presenter, so loadLocal
        // can reach the view.
        loadCachedFeeds();
    }

    protected void loadCachedFeeds() {
        presenter.loadLocal(tagId);
    }

    public void onEventMainThread(FeedPage event) {
        // Level 1 refreshes and level 2 loads more, both marking the next source as "detail";
        // other levels, including the level 4 this class posts, are ignored.
        if (event.matchesTag(tagId)) {
            if (event.level == 1) {
                presenter.setFromDetail(true);
                startRefresh();
            }
            if (event.level == 2) {
                presenter.setFromDetail(true);
                recyclerView.startLoadMore();
            }
        }
    }

    public void onEventMainThread(CodeMatcher event) {
        // Only the list whose hashCode the event carries scrolls, and only to a position within
        // its items; the offset is 20% of screen width, e.g. 216 px on a 1080 px-wide screen.
        if (event.matches(hashCode()) && event.position >= 0 && event.position < adapter.getItemCount()) {
            FixedStaggeredGridLayoutManager layoutManager = (FixedStaggeredGridLayoutManager)this.layoutManager;
            layoutManager.scrollToPositionWithOffset(event.position, (int) (0.2f * ScreenUtils.getScreenWidth(getActivity())));
            Log.e("", "### scroll to postion : " + event.position);
        }
    }

    public void onEventMainThread(IntBox value) {
        // Value 3 empties the list and starts a network refresh.
        if (value.value == 3) {
            adapter.clearItems();
            startRefresh();
        }
    }

    public void scrollToTopAndRefresh() {
        if (!ClickThrottle.isFastClick()) {
            // Scrolling is skipped on an empty list, but the refresh still starts.
            if (adapter.getItemCount() > 0) {
                recyclerView.scrollToPosition(0);
            }
            startRefresh();
        }
    }

    public void reloadFeeds() {
        // Reloads from the database; loadLocal then starts a network refresh if the cache is empty
        // or due.
        adapter.clearItems();
        loadCachedFeeds();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        FixedStaggeredGridLayoutManager manager = new FixedStaggeredGridLayoutManager(2, 1);

        recyclerView.addItemDecoration(new SpacingItemDecoration(ScreenUtils.dpToPx(getActivity(), 3.5f), 2));
        return manager;
    }

    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;
        private final int spanCount;

        public SpacingItemDecoration(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Every side of every item gets the same spacing, so neighbours end up twice the
            // spacing apart while outer edges get one: with 3.5 dp, 7 dp between columns.
            outRect.bottom = spacing;
            outRect.top = spacing;
            outRect.right = spacing;
            outRect.left = spacing;
        }
    }
}
