package com.syvano.list.footerview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a single child; setView replaces whatever was shown before.
 */
public class SimpleViewSwitcher extends FrameLayout {

    public SimpleViewSwitcher(Context context) {
        super(context);
    }

    public void setView(View view) {
        // Clearing first keeps exactly one child, and lets the same view be set again without the
        // "already has a parent" error.
        removeAllViews();
        addView(view);
    }
}
