package com.milavia.video.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.assist.ImageSize;

public class ImageSizeUtil {

    /**
     * Scales a video frame to fit the screen, keeping its aspect ratio. An unknown size fills
     * the screen width with a 16:9 frame.
     */
    public static ImageSize calculateSize(Context context, int width, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        if (width <= 0 || height <= 0) {
            // A 1080 px wide screen gives 1080x607, since 1080*9/16 = 607.5 truncates.
            return new ImageSize(screenWidth, screenWidth * 9 / 16);
        }
        // The smaller ratio lets both sides fit. 1920x1080 on a 1080x2340 screen gives scale
        // 0.5625, so 1080x608. Small frames are scaled up.
        float scale = Math.min((float) screenWidth / width, (float) screenHeight / height);
        return new ImageSize(Math.round(width * scale), Math.round(height * scale));
    }
}
