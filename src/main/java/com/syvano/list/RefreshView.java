/*
 * Callbacks through which a loader drives a list screen's refresh indicator and delivered pages.
 */
package com.syvano.list;

import com.simple.context.BaseModel;

import java.util.List;

public interface RefreshView<D> extends BaseModel {
    void setRefreshing(boolean refreshing);

    void onDataLoaded(List<D> dataList, boolean isRefresh);


    void onLoadComplete();
}
