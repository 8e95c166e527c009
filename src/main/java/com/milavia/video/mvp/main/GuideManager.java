/*
 * Shows onboarding overlays on top of a container the caller supplies, keeping one shared instance
 * that remembers the overlay views it last inflated. Each show method first detaches every
 * remembered overlay and clears the static main-thread handler, so at most one overlay from this
 * class is attached or pending at a time. The detail overlay is added at once and removed on tap.
 * The new-local-video overlay is built 200 ms later, once it has read the window position and
 * heights of the views it points at.
 */
package com.milavia.video.mvp.main;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.video.utils.ViewUtils;
import com.video.yoha.R;

public class GuideManager {

    private static GuideManager instance;
    private View headGuideView;
    private View focusGuideView;
    private View newLocalVideoGuideView;
    private View detailGuideView;

    /**
     * Static and bound to the main looper, so every post runs on the UI thread and a single
     * removeCallbacksAndMessages(null) call clears whatever this class has pending.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean guideShown = false;

    private GuideManager() {

    }

    /**
     * Creates the instance lazily on the first call; the method modifier and the inner block both
     * lock on the class object, so concurrent first calls still create only one.
     */
    public static synchronized GuideManager getInstance() {
        synchronized (GuideManager.class) {
            if (instance == null) {
                instance = new GuideManager();
            }
        }
        return instance;
    }

    /**
     * Detaches a view from the group that holds it; a null or unattached view is ignored, so the
     * show methods may pass fields that were never inflated.
     */
    private void removeFromParent(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
    }

    public void showDetailGuide(ViewGroup container) {
        if (container != null) {
            removeFromParent(headGuideView);
            removeFromParent(focusGuideView);
            removeFromParent(newLocalVideoGuideView);
            removeFromParent(detailGuideView);
            // A new-local-video guide still waiting for its layout is dropped too.
            mainHandler.removeCallbacksAndMessages(null);

            // Inflated with no parent, so a fresh overlay is made on every call and is attached
            // afterwards through ViewUtils.addView.
            detailGuideView = LayoutInflater.from(container.getContext()).inflate(R.layout.guide_detail_layout, null);
            detailGuideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewUtils.removeFromParent(detailGuideView);
                }
            });
            ViewUtils.addView(container, detailGuideView);
        }
    }

    public void showNewLocalVideoGuide(final ViewGroup container, final View headView, final View focusView) {

        if (container != null) {
            removeFromParent(headGuideView);
            removeFromParent(focusGuideView);
            removeFromParent(newLocalVideoGuideView);
            removeFromParent(detailGuideView);
            // A new-local-video guide still waiting for its layout is dropped too.
            mainHandler.removeCallbacksAndMessages(null);

            // The field holds the new overlay at once, but the overlay joins the container only
            // after the 200 ms delay, so a show call within that time simply cancels it.
            newLocalVideoGuideView = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_guide_for_new_local_video, null);
            final View headHolder = newLocalVideoGuideView.findViewById(R.id.view_head_holder);
            final View focusHolder = newLocalVideoGuideView.findViewById(R.id.view_focus_holder);
            final View guideWrapper = newLocalVideoGuideView.findViewById(R.id.view_guide_wrapper);

            // wait for the target views to be laid out before measuring them
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // headHolderHeight is the window y of the top target, and focusHolderHeight is
                    // the measured height the targets cover; e.g. headView at y 120 with height 80
                    // and focusView with height 60 give 120 and 80 + 60 = 140.
                    int headHolderHeight;
                    int focusHolderHeight;

                    // At least one of headView and focusView must be non-null; when headView is
                    // null, focusView alone supplies both the position and the height.
                    if (headView != null && focusView != null) {
                        int[] location = new int[2];
                        headView.getLocationInWindow(location);
                        headHolderHeight = location[1];
                        focusHolderHeight = headView.getMeasuredHeight() + focusView.getMeasuredHeight();
                    } else if (headView != null){
                        int[] location = new int[2];
                        headView.getLocationInWindow(location);
                        headHolderHeight = location[1];
                        focusHolderHeight = headView.getMeasuredHeight();
                    } else {
                        int[] location = new int[2];
                        focusView.getLocationInWindow(location);
                        headHolderHeight = location[1];
                        focusHolderHeight = focusView.getMeasuredHeight();
                    }


                    headHolder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            headHolderHeight));
                    focusHolder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            focusHolderHeight));

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Places the wrapper just below the focused area; with the example above its
                    // top margin is 120 + 140 = 260 px.
                    params.topMargin = headHolderHeight + focusHolderHeight;

                    guideWrapper.setLayoutParams(params);

                    newLocalVideoGuideView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping fades the overlay out, and headView is made visible again at
                            // the end of the fade only when no focusView was given.
                            ViewUtils.fadeOut(newLocalVideoGuideView, new ViewUtils.OnAnimationEndListener() {
                                @Override
                                public void onAnimationEnd() {
                                    if(focusView == null) {
                                        ViewUtils.showView(headView);
                                    }
                                }
                            });
                        }
                    });
                    ViewUtils.addView(container, newLocalVideoGuideView);
                }
            }, 200);


        }
    }
}
