/*
 * Names the proxy cache directory: "video-cache" inside the app's external cache directory.
 */
package com.milavia.video.mvp.mainlist.video.cache;

import android.content.Context;

import java.io.File;

public class VideoCacheFiles {
    public static File getVideoCacheDir(Context context) {
        return new File(context.getExternalCacheDir(), "video-cache");
    }
}
