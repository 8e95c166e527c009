// Stand-in for the forked aspsine IRecyclerView empty-view holder: wraps the ViewStub handed to
// EndlessRecyclerView.setEmptyViewStub.
package com.aspsine.irecyclerview;

import android.view.View;
import android.view.ViewStub;

/**
 * Inflates the empty view on first show; its count is the number of rows the list holds.
 */
public class EmptyViewStub {

    private final ViewStub stub;
    private final EndlessRecyclerView list;
    private View emptyView;
    private OnEmptyViewListener listener;

    public EmptyViewStub(ViewStub stub, EndlessRecyclerView list) {
        this.stub = stub;
        this.list = list;
    }

    void setListener(OnEmptyViewListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return emptyView;
    }

    public int getCount() {
        return list.innerAdapter == null ? 0 : list.innerAdapter.getItemCount();
    }

    public void show() {
        if (emptyView == null) {
            if (stub == null) {
                return;
            }
            emptyView = stub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onEmptyViewShown(emptyView);
        }
    }

    public void hide() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }
}
