// Stand-in for the forked aspsine IRecyclerView empty-view holder: wraps the ViewStub handed to
// EndlessRecyclerView.setEmptyViewStub.
package com.aspsine.irecyclerview;

import android.view.View;
import android.view.ViewStub;

/**
 * Inflates the empty view on first show and counts how often it has been shown.
 */
public class EmptyViewStub {

    private final ViewStub stub;
    private View emptyView;
    private int count;
    private OnEmptyViewListener listener;

    public EmptyViewStub(ViewStub stub) {
        this.stub = stub;
    }

    void setListener(OnEmptyViewListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return emptyView;
    }

    public int getCount() {
        return count;
    }

    public void show() {
        if (emptyView == null) {
            if (stub == null) {
                return;
            }
            emptyView = stub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
        count++;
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
