/*
 * Generic presenter base on WeakContextHolder: attachView also stores the application context in a
 * ContextHolder, detachView first hands the presenter to ReleaseUtils.release, and isDataReady
 * asks the app's NetworkReceiver whether the network is usable.
 */
package com.milavia.video.base;

import android.content.Context;

import com.milavia.video.app.AlaskaApp;
import com.milavia.video.network.NetworkReceiver;
import com.milavia.video.utils.ReleaseUtils;
import com.simple.context.WeakContextHolder;

public abstract class BasePresenter<T> extends WeakContextHolder<T> {

    protected ContextHolder contextHolder;

    /**
     * Taken once from the app singleton when the presenter is constructed; a null receiver makes
     * isDataReady return true.
     */
    protected NetworkReceiver networkReceiver = AlaskaApp.getInstance().getNetworkReceiver();

    @Override
    public void detachView() {
        ReleaseUtils.release(this);
        super.detachView();
    }

    @Override
    public void attachView(Context context, T t) {
        super.attachView(context, t);
        this.setContextHolder(new ContextHolder(context.getApplicationContext()));
    }

    public void setContextHolder(ContextHolder contextHolder) {
        this.contextHolder = contextHolder;
    }

    public boolean isDataReady() {
        if (networkReceiver != null) {
            return networkReceiver.isNetworkUsable();
        }
        return true;
    }

    public static class ContextHolder {
        Context context;

        public ContextHolder(Context context) {
            this.context = context;
        }
    }
}
