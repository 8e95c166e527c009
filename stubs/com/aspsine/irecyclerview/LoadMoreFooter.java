// Stand-in for the forked aspsine IRecyclerView load-more footer contract (obfuscated com.aspsine.irecyclerview.c.a_2),
// like upstream LoadMoreFooterView with its Status enum.
package com.aspsine.irecyclerview;

/**
 * Implemented by the footer view that EndlessRecyclerView shows below the last row while it
 * loads more.
 */
public interface LoadMoreFooter {

    enum Status {
        GONE, LOADING, THE_END, ERROR
    }

    /**
     * True while the footer is showing or loading.
     */
    boolean isShowing();

    void setStatus(Status status);
}
