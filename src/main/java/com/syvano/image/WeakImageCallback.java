/*
 * Adapts the four BitmapLoader listener interfaces to one ImageCallback, mapping onLoadStart to
 * onStart and onBitmapLoaded to onImageLoaded, while the two failure events keep their names. Once
 * the target has been collected, every event is dropped silently, and holding this adapter does
 * not keep the target reachable.
 */
package com.syvano.image;

import android.graphics.Bitmap;

import com.google.android.cameraview.BitmapLoader;

import java.lang.ref.WeakReference;

/**
 * A delegation of ImageCallback instance with WeakReference
 */
public class WeakImageCallback implements BitmapLoader.OnLoadStart, BitmapLoader.OnBitmapLoaded,
        BitmapLoader.OnDecodeFailed, BitmapLoader.OnLoadFailed {
    /**
     * Assigned once in the constructor; a null callback gives a reference whose get() is null from
     * the start, so every event is dropped.
     */
    final WeakReference<ImageCallback> callbackRef;

    public WeakImageCallback(ImageCallback callback) {
        this.callbackRef = new WeakReference<ImageCallback>(callback);
    }

    @Override
    public void onLoadStart() {
        ImageCallback callback = getCallback();
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ImageCallback callback = getCallback();
        if (callback != null) {
            callback.onImageLoaded(bitmap);
        }
    }

    @Override
    public void onDecodeFailed(Exception e) {
        ImageCallback callback = getCallback();
        if (callback != null) {
            callback.onDecodeFailed(e);
        }
    }

    @Override
    public void onLoadFailed(Exception e) {
        ImageCallback callback = getCallback();
        if (callback != null) {
            callback.onLoadFailed(e);
        }
    }

    /**
     * Reads the reference separately from getCallback, so the target could be collected between
     * the two reads; the callbacks above read it once.
     */
    protected boolean isCallbackAlive() {
        return callbackRef != null && callbackRef.get() != null;
    }

    /**
     * Returns null once the target has been collected, or when null was passed in.
     */
    public ImageCallback getCallback() {
        return callbackRef.get();
    }
}
