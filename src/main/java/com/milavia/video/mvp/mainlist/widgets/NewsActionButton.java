package com.milavia.video.mvp.mainlist.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

/**
 * Action icon (like, save) that pops when the action is switched on.
 */
public class NewsActionButton extends ImageView {

    public NewsActionButton(Context context) {
        super(context);
    }

    public NewsActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shrinks the icon and lets it spring back past full size over 400 ms.
     */
    public void playAnimation() {
        // Cancelling first makes a quick second call restart from 0.6 instead of stacking on a
        // running animation.
        animate().cancel();
        setScaleX(0.6f);
        setScaleY(0.6f);
        // setListener(null) clears any listener an earlier caller left on this view's shared
        // animator.
        animate().scaleX(1f).scaleY(1f).setDuration(400)
                .setInterpolator(new OvershootInterpolator(4f)).setListener(null).start();
    }
}
