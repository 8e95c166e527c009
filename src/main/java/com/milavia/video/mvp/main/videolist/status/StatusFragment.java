/*
 * Shows a horizontal strip of status tags and hands tag selection to StatusPresenter, which swaps
 * the per-tag fragment inside the container this view names. initViews builds the strip before it
 * attaches the presenter, because attaching starts a cached-tag query whose callback,
 * onTagsLoaded, fills the adapter, highlights the first tag and selects it. A click on a different
 * tag updates the highlight, switches the fragment and tracks a tag_switch event.
 */
package com.milavia.video.mvp.main.videolist.status;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.milavia.video.utils.ListUtils;
import com.video.yoha.R;
import com.syvano.Category;
import com.syvano.events.EventTracker;
import com.syvano.fragment.BaseFragment;
import com.syvano.list.listener.OnItemClickListener;
import com.milavia.video.mvp.main.videolist.status.adapter.StatusCateAdapter;

import java.util.List;

public class StatusFragment extends BaseFragment implements StatusPresenter.StatusView {
    private StatusPresenter presenter;
    private StatusCateAdapter adapter = new StatusCateAdapter();
    private RecyclerView recyclerView;
    /**
     * Index of the highlighted tag; a click on this index is ignored, so the shown fragment is not
     * switched again.
     */
    private int selectedPosition = 0;

    /**
     * Marks only newSelected as selected across every adapter item and redraws the whole list; an
     * index past the end leaves no tag highlighted.
     */
    private void selectTab(int newSelected) {
        for (int i = 0; i < adapter.getItemCount(); i ++) {
            Category category = (Category) adapter.getItem(i);
            category.selected = (i == newSelected);
        }
        adapter.notifyDataSetChanged();
        selectedPosition = newSelected;
    }

    private void initTabList() {
        recyclerView = findView(R.id.status_cate_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        adapter.setOnItemClickListener(new OnItemClickListener<Category>() {
            @Override
            public void onItemClick(Category category, int position) {
                if (selectedPosition != position) {
                    selectTab(position);
                    presenter.selectTag(category);
                    Bundle data = new Bundle();
                    data.putString("tag_id", category.id);
                    EventTracker.track("tag_switch", data);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.status_fragment_layout;
    }

    @Override
    protected void initViews() {
        initTabList();
        presenter = new StatusPresenter();
        presenter.attachView(getActivity(), this);
    }

    @Override
    public void onTagsLoaded(List<Category> categories) {
        // A null or empty list leaves the current tags and selection unchanged.
        if (ListUtils.isNotEmpty(categories)) {
            adapter.clearItems();
            adapter.getItems().addAll(categories);
            // The adapter highlight and the presenter's fragment both move to the first tag,
            // keeping selectedPosition in step with what is shown.
            selectTab(0);
            presenter.selectTag(categories.get(0));
        }
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }

    /**
     * Does nothing before initViews has created the presenter; passing true makes the server tags
     * replace the shown ones even while this fragment is visible.
     */
    public void refreshTags() {
        if (presenter != null) {
            presenter.loadTags(true);
        }
    }
}
