/*
 * Widens a seek bar's touch area by installing a TouchDelegate on its parent that covers the bar
 * plus a margin above and below it.
 */
package com.syvano.activity;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Makes a thin seek bar easier to grab: its touch area is widened vertically inside its parent.
 */
public class SeekBarHelper {

    private final Controller controller = new Controller();

    public Controller getController() {
        return controller;
    }

    public static class Controller {

        private static final int EXTRA_DP = 16;

        public void attach(final View seekBar) {
            if (seekBar == null || !(seekBar.getParent() instanceof View)) {
                return;
            }
            final View parent = (View) seekBar.getParent();
            // Posting defers the work until after pending layout, when the hit rect holds the
            // bar's real bounds.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    Rect area = new Rect();
                    seekBar.getHitRect(area);
                    // 16 dp in pixels, e.g. 48 at density 3.0, added on each side.
                    int extra = (int) (EXTRA_DP * seekBar.getResources().getDisplayMetrics().density);
                    area.top -= extra;
                    area.bottom += extra;
                    // A view holds one touch delegate, so this replaces any the parent had.
                    parent.setTouchDelegate(new TouchDelegate(area, seekBar));
                }
            });
        }
    }
}
