package com.syvano.helper;

import android.content.Context;

import java.io.File;

public class FileHelper {

    /**
     * Path for a new JPEG in the app's cache "images" folder; the file itself is not created.
     */
    public static String createImagePath(Context context) {
        File dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
        // Names use the millisecond clock, so two calls in the same millisecond return the same
        // path.
        return new File(dir, "img_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
