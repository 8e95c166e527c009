package com.syvano.list.listener;

/**
 * Row click callback of BaseRecyclerAdapter: the item and its position at bind time.
 */
public interface OnItemClickListener<D> {
    /**
     * position is from bind time, so later inserts or removals can make it stale.
     */
    void onItemClick(D item, int position);
}
