/*
 * Overloads that make and show a Toast from text or a string resource, defaulting to the short
 * duration; all end in show(Context, CharSequence, int).
 */
package com.milavia.video.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Toast shortcuts. Every method shows the toast at once; show with a duration returns it.
 */
public class ToastUtils {

    /**
     * The toast is already showing when returned, so a caller can keep it only to cancel it.
     */
    public static Toast show(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
        return toast;
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast show(Context context, int resId, int duration) {
        // The resource id is resolved to text first, so an unknown id throws from getString before
        // any toast is made.
        return show(context, context.getString(resId), duration);
    }

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        show(context, text, duration);
    }

    public static void showLong(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }

    public static void showHint(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * Skipped when the activity is already finishing.
     */
    public static void showAlert(Activity activity, int resId) {
        // A null activity is skipped as well, and alerts use the long duration.
        if (activity != null && !activity.isFinishing()) {
            show(activity, resId, Toast.LENGTH_LONG);
        }
    }
}
