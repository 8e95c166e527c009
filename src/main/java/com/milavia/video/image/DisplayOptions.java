/*
 * Provides two shared image-loader option sets, each built once on first request and then reused.
 * Both cache in memory and on disk and decode as RGB_565. The default set shows the same
 * placeholder drawable while loading, for an empty URI and on failure, and the plain set shows
 * none.
 */
package com.milavia.video.image;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.video.yoha.R;

public class DisplayOptions {

    private static int requestCount = 0;
    private static DisplayImageOptions defaultOptions;
    private static DisplayImageOptions plainOptions;

    public static DisplayImageOptions getDefaultOptions() {
        if (defaultOptions == null) {
            defaultOptions = createBuilder()
                    .showImageOnLoading(R.drawable.login_avatar_disabled)
                    .showImageForEmptyUri(R.drawable.login_avatar_disabled)
                    .showImageOnFail(R.drawable.login_avatar_disabled)
                    .build();
        }
        return defaultOptions;
    }

    public static DisplayImageOptions getPlainOptions() {
        if (plainOptions == null) {
            plainOptions = createBuilder()
                    .build();
        }
        return plainOptions;
    }
    
    private static DisplayImageOptions.Builder createBuilder() {
        // RGB_565 stores two bytes per pixel with no alpha, so transparent images lose their
        // transparency.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }
}
