/*
 * Sets insets for grid cells so adjacent columns together get the full spacing. The mode flag
 * decides whether the outer edges and rows also get spacing.
 */
package com.milavia.video.mvp.main.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;//总列数
    private int spacing;//每个itemView的间距
    /**
     * True gives outer columns full spacing at the edges, a top inset on the first row and a
     * bottom inset on every cell. False gives no outer edge spacing and a top inset only from the
     * second row on.
     */
    private boolean vertical;

    public GridSpacingDecoration(int spanCount, int spacing, boolean vertical) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);//position代表第几个item
        int column = position % spanCount;//column代表位于第几例

        if (vertical) {
            // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right insets of 30/10,
            // 20/20 and 10/30. Each gap between cells therefore sums to 30, the same as each outer
            // edge.
            outRect.left = spacing - spacing * column / spanCount;
            outRect.right = (int) ((column + 1) * spacing * 1.0f / spanCount);//(1+colum)*(mSpace/spanCount)
            if (position < spanCount) {//第一行需要设一个topSpace
                outRect.top = spacing;
            }
            outRect.bottom = spacing; //所有view都设置一个bottomSpace
        } else {
            // With spanCount 3 and spacing 30, columns 0, 1 and 2 get 0/20, 10/10 and 20/0. Inner
            // gaps still sum to 30, and the outer edges stay flush.
            outRect.left = spacing * column / spanCount;//column*(mSpace/spanCount)
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
