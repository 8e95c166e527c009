package com.milavia.video.utils;

import android.os.SystemClock;

/**
 * Guards against double taps: one shared clock for all callers.
 */
public class ClickThrottle {

    private static final long MIN_INTERVAL_MS = 500;
    /**
     * Starts at 0, so the first call is accepted. elapsedRealtime counts from boot and ignores
     * wall-clock changes.
     */
    private static long lastClickTime;

    /**
     * True when the previous accepted click was less than 500 ms ago; otherwise the click is
     * recorded and false is returned.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Rejected clicks do not move the clock. Taps every 300 ms are accepted at 0, 600 and
        // 1200.
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
