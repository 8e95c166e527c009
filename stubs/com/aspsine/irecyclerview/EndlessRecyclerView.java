// Stand-in for the forked aspsine IRecyclerView (com.aspsine.irecyclerview.EndlessRecyclerView), which no
// registry serves: a RecyclerView with a load-more footer, a load-more callback near the end of the
// list and an empty view.
package com.aspsine.irecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import java.util.List;

public class EndlessRecyclerView extends RecyclerView {

    private static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 1;

    private boolean loadMoreEnabled;
    private boolean loadingMore;
    private boolean refreshEnabled = true;
    private boolean refreshing;

    private View footerView;
    private OnLoadMoreListener loadMoreListener;
    private EmptyViewStub emptyViewStub;
    private OnEmptyViewListener emptyViewListener;

    Adapter innerAdapter;
    private FooterAdapter footerAdapter;

    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public EndlessRecyclerView(Context context) {
        super(context);
    }

    public EndlessRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EndlessRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (innerAdapter != null) {
            innerAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        innerAdapter = adapter;
        if (adapter == null) {
            footerAdapter = null;
            super.setAdapter(null);
            return;
        }
        adapter.registerAdapterDataObserver(emptyObserver);
        footerAdapter = new FooterAdapter(adapter);
        super.setAdapter(footerAdapter);
    }

    /**
     * The stub is inflated the first time the list is found empty after a change.
     */
    public EmptyViewStub setEmptyViewStub(ViewStub stub) {
        emptyViewStub = new EmptyViewStub(stub, this);
        emptyViewStub.setListener(emptyViewListener);
        return emptyViewStub;
    }

    public void setOnEmptyViewListener(OnEmptyViewListener listener) {
        emptyViewListener = listener;
        if (emptyViewStub != null) {
            emptyViewStub.setListener(listener);
        }
    }

    public View getEmptyView() {
        return emptyViewStub == null ? null : emptyViewStub.getView();
    }

    private void updateEmptyView() {
        if (emptyViewStub == null || innerAdapter == null) {
            return;
        }
        if (innerAdapter.getItemCount() == 0) {
            emptyViewStub.show();
        } else {
            emptyViewStub.hide();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        if (loadMoreEnabled != enabled) {
            loadMoreEnabled = enabled;
            if (!enabled) {
                loadingMore = false;
            }
            notifyFooterChanged();
        }
    }

    /**
     * The view should implement LoadMoreFooter to follow the loading status.
     */
    public void setLoadMoreFooterView(View view) {
        footerView = view;
        setFooterStatus(loadingMore ? LoadMoreFooter.Status.LOADING : LoadMoreFooter.Status.GONE);
        notifyFooterChanged();
    }

    private void notifyFooterChanged() {
        if (footerAdapter != null) {
            footerAdapter.notifyDataSetChanged();
        }
    }

    private void setFooterStatus(LoadMoreFooter.Status status) {
        if (footerView instanceof LoadMoreFooter) {
            ((LoadMoreFooter) footerView).setStatus(status);
        }
    }

    /**
     * Shows the footer as loading and calls the load-more listener, unless a load is already
     * running.
     */
    public void startLoadMore() {
        if (!loadMoreEnabled || loadingMore || loadMoreListener == null) {
            return;
        }
        loadingMore = true;
        setFooterStatus(LoadMoreFooter.Status.LOADING);
        loadMoreListener.onLoadMore();
    }

    /**
     * Ends the running load and hides the footer, so the next scroll to the end loads again.
     */
    public void stopLoadMore() {
        loadingMore = false;
        setFooterStatus(LoadMoreFooter.Status.GONE);
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        if (!enabled) {
            refreshing = false;
        }
    }

    /**
     * No load-more starts while a refresh runs.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing && refreshEnabled;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dx == 0 && dy == 0 || refreshing || innerAdapter == null) {
            return;
        }
        int count = innerAdapter.getItemCount();
        if (count > 0 && getLastItemPosition() >= count - 1) {
            startLoadMore();
        }
    }

    /**
     * First visible adapter position, or NO_POSITION when nothing is laid out.
     */
    public int getFirstItemPosition() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null);
            int first = NO_POSITION;
            for (int p : positions) {
                if (p != NO_POSITION && (first == NO_POSITION || p < first)) {
                    first = p;
                }
            }
            return first;
        }
        return NO_POSITION;
    }

    /**
     * Last visible adapter position of the list's own rows; the footer is not counted.
     */
    public int getLastItemPosition() {
        LayoutManager manager = getLayoutManager();
        int last = NO_POSITION;
        if (manager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            for (int p : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
        }
        if (innerAdapter != null && last >= innerAdapter.getItemCount()) {
            last = innerAdapter.getItemCount() - 1;
        }
        return last;
    }

    /**
     * Wraps the caller's adapter and appends the load-more footer row; positions of the caller's
     * rows are unchanged.
     */
    private class FooterAdapter extends Adapter<ViewHolder> {

        private final Adapter inner;

        FooterAdapter(Adapter inner) {
            this.inner = inner;
            setHasStableIds(inner.hasStableIds());
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        private boolean hasFooter() {
            return loadMoreEnabled && footerView != null;
        }

        private boolean isFooter(int position) {
            return hasFooter() && position == inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (hasFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? TYPE_LOAD_MORE_FOOTER : inner.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return isFooter(position) ? NO_ID : inner.getItemId(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_LOAD_MORE_FOOTER) {
                if (footerView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) footerView.getParent()).removeView(footerView);
                }
                if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setFullSpan(true);
                    footerView.setLayoutParams(params);
                }
                return new ViewHolder(footerView) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!isFooter(position)) {
                inner.onBindViewHolder(holder, position);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!isFooter(position)) {
                inner.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewRecycled(ViewHolder holder) {
            if (holder.getItemViewType() != TYPE_LOAD_MORE_FOOTER) {
                inner.onViewRecycled(holder);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean onFailedToRecycleView(ViewHolder holder) {
            return holder.getItemViewType() != TYPE_LOAD_MORE_FOOTER && inner.onFailedToRecycleView(holder);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (holder.getItemViewType() != TYPE_LOAD_MORE_FOOTER) {
                inner.onViewAttachedToWindow(holder);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (holder.getItemViewType() != TYPE_LOAD_MORE_FOOTER) {
                inner.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            inner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
