// Stand-in for the forked aspsine IRecyclerView load-more listener (obfuscated com.aspsine.irecyclerview.d.b_2),
// like upstream OnLoadMoreListener.
package com.aspsine.irecyclerview;

public interface OnLoadMoreListener {
    void onLoadMore();
}
