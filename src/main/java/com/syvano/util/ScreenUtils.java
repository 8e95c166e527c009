/*
 * Screen helpers that forward dp-to-pixel conversion and the screen width to DeviceInfo, so app
 * code uses only this class for them.
 */
package com.syvano.util;

import android.content.Context;

import com.milavia.video.utils.DeviceInfo;

public class ScreenUtils {

    public static int dpToPx(Context context, float dp) {
        return DeviceInfo.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return DeviceInfo.getScreenWidth(context);
    }
}
