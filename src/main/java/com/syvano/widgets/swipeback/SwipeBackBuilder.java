/*
 * Creates a SwipeBackLayout for an activity: attachTo builds the layout and wraps the activity's
 * content in it, and getSwipeBackLayout returns it, so attachTo must run first.
 */
package com.syvano.widgets.swipeback;

import android.app.Activity;
import android.view.ViewGroup;

public class SwipeBackBuilder {

    private SwipeBackLayout layout;

    private SwipeBackBuilder() {
    }

    public static SwipeBackBuilder create() {
        return new SwipeBackBuilder();
    }

    /**
     * 确保初始化已经Ok
     */
    private void ensureInitialized() {
        // Calling getSwipeBackLayout before attachTo throws NullPointerException rather than
        // returning null.
        if (layout == null) {
            throw new NullPointerException("请先初始化SwipeBackLayout=>setupSwipeBack(Activity activity)");
        }
    }

    public SwipeBackBuilder attachTo(Activity activity) {
        layout = new SwipeBackLayout(activity, null);
        // The layout fills the decor view.
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.attachToActivity(activity);
        return this;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        ensureInitialized();
        return layout;
    }
}
