// Stand-in for the callback types of the forked Google CameraView module (com.google.android.cameraview, class
// obfuscated as "f"), which is not published anywhere. Only the nested callback interfaces the app implements.
package com.google.android.cameraview;

import android.graphics.Bitmap;

/**
 * Callbacks of one bitmap load: started, loaded, decode failed, load failed.
 */
public final class BitmapLoader {

    private BitmapLoader() {
    }

    public interface OnLoadStart {
        void onLoadStart();
    }

    public interface OnBitmapLoaded {
        void onBitmapLoaded(Bitmap bitmap);
    }

    public interface OnDecodeFailed {
        void onDecodeFailed(Exception e);
    }

    public interface OnLoadFailed {
        void onLoadFailed(Exception e);
    }
}
