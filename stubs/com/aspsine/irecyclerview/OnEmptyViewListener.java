// Stand-in for the forked aspsine IRecyclerView empty-view listener (obfuscated com.aspsine.irecyclerview.d.a_2).
package com.aspsine.irecyclerview;

import android.view.View;

public interface OnEmptyViewListener {
    /**
     * Called each time EndlessRecyclerView shows its empty view.
     */
    void onEmptyViewShown(View emptyView);
}
