/*
 * Base fragment for a pull-to-refresh, load-more list of D items. onCreateView inflates the layout
 * from getLayoutId, then runs onInflated, wires the swipe layout, sets up the recycler view,
 * creates the adapter and finally calls onAfterInit. The recycler view must exist before
 * initAdapter because the adapter and empty stub are attached to it. Swipe and load-more gestures
 * go to the overridable onRefresh and onLoadMore hooks, and onDataLoaded and onLoadComplete stop
 * both indicators. Callbacks posted on mainHandler are dropped when the view is destroyed.
 */
package com.syvano.list;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.irecyclerview.EmptyViewStub;
import com.aspsine.irecyclerview.EndlessRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.video.yoha.R;
import com.syvano.list.adapter.BaseRecyclerAdapter;
import com.syvano.list.footerview.BelvaLinFooter;
import com.syvano.list.layoutmanager.FixedLinearLayoutManager;

import java.util.List;

public abstract class RefreshFragment<D> extends Fragment implements RefreshView<D> {


    protected EmptyViewStub emptyStub;
    protected EndlessRecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected SwipeRefreshLayout refreshLayout;
    protected View contentView;

    protected View rootView;

    /**
     * Looks up a view under rootView, returning null before onCreateView has set rootView or when
     * the id is absent; the cast is unchecked, so a wrong T only fails where the caller uses the
     * result.
     */
    protected <T extends View> T findView(int resId) {
        View v = null;
        if (rootView != null) {
            v = rootView.findViewById(resId);
        }

        if (v == null) {
            return null;
        }
        return (T) v;
    }

    protected int getLayoutId() {
        return R.layout.refresh_fragment_layout;
    }

    /**
     * The layout must contain R.id.swipe_refresh, otherwise this throws a NullPointerException.
     */
    protected void initSwipeRefresh(View view) {
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RefreshFragment.this.onRefresh();
            }
        });
    }

    protected abstract BaseRecyclerAdapter createAdapter();

    protected BaseRecyclerAdapter<D, ?> adapter;

    protected void initAdapter() {
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        // Reads rootView, so this must run after onCreateView assigns it.
        emptyStub = recyclerView.setEmptyViewStub(rootView.findViewById(R.id.vs_empty));
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        // Asks the layout manager for 300 extra pixels of off-screen layout, so items just outside
        // the viewport are laid out ahead of scrolling.
        return new FixedLinearLayoutManager(getActivity().getApplicationContext()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
    }

    protected void onInflated() {
    }

    protected void onAfterInit() {
    }

    protected void onRefresh() {
    }

    protected void onLoadMore() {
    }

    protected void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        layoutManager = createLayoutManager();
        // A subclass may return null from createLayoutManager to leave the recycler view's layout
        // manager untouched.
        if (layoutManager != null) {
            recyclerView.setLayoutManager(layoutManager);
        }
        // With no item animator, inserted or changed items appear without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setElevation(0.0f);
        }
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLoadMoreFooterView(new BelvaLinFooter(getActivity()));
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                RefreshFragment.this.onLoadMore();
            }
        });
    }


    @Override
    public void onDataLoaded(List<D> dataList, boolean isRefresh) {
        // Only resets both indicators; dataList and isRefresh are not used here.
        refreshLayout.setRefreshing(false);
        recyclerView.stopLoadMore();
    }

    @Override
    public void onLoadComplete() {
        recyclerView.stopLoadMore();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);

        onInflated();
        initSwipeRefresh(rootView);
        initRecyclerView(rootView);
        initAdapter();
        onAfterInit();
        return rootView;
    }

    final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping every pending callback keeps posted work from touching views that no longer
        // exist.
        mainHandler.removeCallbacksAndMessages(null);
    }

}
