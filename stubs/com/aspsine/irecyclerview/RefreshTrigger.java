// Stand-in for the forked aspsine IRecyclerView refresh header contract (obfuscated com.aspsine.irecyclerview.header.a_2),
// like upstream RefreshTrigger.
package com.aspsine.irecyclerview;

/**
 * Implemented by a pull-to-refresh header view.
 */
public interface RefreshTrigger {

    void onStart(boolean automatic, int headerHeight, int finalHeight);

    void onMove(boolean finished, boolean automatic, int moved, float percent);

    void onRefresh();

    void onRelease();

    void onComplete();

    void onReset();

    void onReleaseToRefresh();

    boolean isAnimating();
}
