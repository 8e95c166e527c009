/*
 * Target of the four BitmapLoader events that WeakImageCallback forwards.
 */
package com.syvano.image;

import android.graphics.Bitmap;

public interface ImageCallback {
    void onStart();

    void onImageLoaded(Bitmap bitmap);

    void onDecodeFailed(Exception error);

    void onLoadFailed(Exception error);
}
