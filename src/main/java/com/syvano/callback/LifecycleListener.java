package com.syvano.callback;

import com.simple.context.BaseModel;

public interface LifecycleListener extends BaseModel {

    /**
     * Called when the owner becomes visible.
     */
    void onShow();

    void onHide();
}
