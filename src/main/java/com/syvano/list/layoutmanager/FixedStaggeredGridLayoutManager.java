/*
 * A StaggeredGridLayoutManager that keeps its parent's constructors and layout and only wraps the
 * layout pass. When super.onLayoutChildren throws, the trace is printed and that pass ends early
 * with whatever children were already placed.
 */
package com.syvano.list.layoutmanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

public class FixedStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public FixedStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public FixedStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Exceptions thrown while laying out children are swallowed instead of crashing.
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state){
        try{
            // Only Exception is caught, so an Error such as OutOfMemoryError still propagates.
            super.onLayoutChildren(recycler, state);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
