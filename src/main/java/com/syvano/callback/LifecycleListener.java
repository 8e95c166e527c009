package com.syvano.callback;

import com.simple.context.BaseModel;

public interface LifecycleListener extends BaseModel {

    /**
     * Shows that a request is running.
     */
    void showLoading();

    void hideLoading();
}
