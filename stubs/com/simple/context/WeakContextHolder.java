// Stand-in for com.simple.context.WeakContextHolder of the outside "com.simple" library (not served by any registry).
package com.simple.context;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Presenter base that holds its context and its view weakly, so a presenter never keeps a
 * finished screen alive.
 */
public class WeakContextHolder<T> {

    private WeakReference<Context> contextRef;
    private WeakReference<T> viewRef;

    public void attachView(Context context, T view) {
        contextRef = new WeakReference<Context>(context);
        viewRef = new WeakReference<T>(view);
    }

    public void detachView() {
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    public T getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public boolean isViewAttached() {
        return getView() != null;
    }

    public Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }
}
