/*
 * Splits clicks into single and double taps. Each first click schedules onSingleClick after the
 * system double-tap timeout, and a second click inside that window cancels it and calls
 * onDoubleClick instead.
 */
package com.milavia.video.mvp.mainlist.listener;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class DoubleTapClickListener implements View.OnClickListener {

    private final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    private long lastClickTime = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onClick(final View view) {
        final long curClickTime = System.currentTimeMillis();
        // Example with a 300 ms timeout: a click at 1000 ms schedules the single tap for 1300 ms.
        // A click at 1200 ms sees 200 < 300, removes the pending callback and fires the double
        // tap, and resets lastClickTime so a third click starts over.
        if (lastClickTime > 0 && (curClickTime - lastClickTime) < doubleTapTimeout) {
            handler.removeCallbacksAndMessages(null);
            lastClickTime = 0L;
            onDoubleClick(view);
        } else {
            lastClickTime = curClickTime;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onSingleClick(view);
                    lastClickTime = 0;
                }
            }, doubleTapTimeout);
        }
    }

    /**
     * 单击事件
     */
    public abstract void onSingleClick(final View view);

    /**
     * 双击事件
     */
    public abstract void onDoubleClick(final View view);
}
