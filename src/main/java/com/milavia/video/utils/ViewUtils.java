package com.milavia.video.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    public static void removeFromParent(View view) {
        // A view whose parent is not a ViewGroup, or that has no parent, stays as it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Adds the view on top of the container's children, first taking it out of any old parent.
     */
    public static void addView(ViewGroup container, View view) {
        if (container == null || view == null) {
            return;
        }
        // ViewGroup.addView throws IllegalStateException if the child still has a parent.
        removeFromParent(view);
        container.addView(view);
    }

    public static void showView(View view) {
        if (view != null) {
            // Full alpha is restored, since fadeOut or highlight may have left it at 0 or 0.5.
            view.setAlpha(1f);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades the view out over 300 ms, removes it from its parent, then calls the listener.
     */
    public static void fadeOut(final View view, final OnAnimationEndListener listener) {
        // Unlike the other helpers, view must not be null.
        view.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view's animator is reused, so the listener is cleared to keep later
                // animate() calls from running this end code again.
                view.animate().setListener(null);
                removeFromParent(view);
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        }).start();
    }

    /**
     * Draws attention to the view with a short blink: it dims to half and comes back twice.
     */
    public static void highlight(final View view) {
        if (view == null) {
            return;
        }
        // A blink already running is stopped. Its pending end actions do not run, so only the new
        // sequence plays.
        view.animate().cancel();
        view.setAlpha(1f);
        // Four 150 ms steps, 600 ms in all, each started from the previous step's end action.
        view.animate().alpha(0.5f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().alpha(1f).setDuration(150).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.animate().alpha(0.5f).setDuration(150).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                view.animate().alpha(1f).setDuration(150).start();
                            }
                        }).start();
                    }
                }).start();
            }
        }).start();
    }
}
