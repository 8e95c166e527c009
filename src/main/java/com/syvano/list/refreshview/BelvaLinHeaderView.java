/*
 * Pull-to-refresh header for an IRecyclerView. It shows a status text and two stacked images: a
 * foreground icon whose rotation, opacity and scale follow the pull, and a background image that
 * spins while refreshing. The list drives it through the RefreshTrigger callbacks: onStart and
 * onMove during the pull, onReleaseToRefresh and onRefresh past the threshold, and onReset when it
 * settles back. The animating flag decides whether onMove may still transform the icon and whether
 * the spin needs starting.
 */
package com.syvano.list.refreshview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.RefreshTrigger;
import com.milavia.video.utils.DeviceInfo;
import com.video.yoha.R;

public class BelvaLinHeaderView extends RelativeLayout implements RefreshTrigger {

    private ImageView foreImageView, backImageView;

    private TextView statusText;

    private Animation rotateAnimation;

    /**
     * True from startRotateAnimation until onReset; while it is set, onMove leaves the icon alone
     * and repeated start calls do nothing.
     */
    private boolean animating  = false;

    public BelvaLinHeaderView(Context context) {
        this(context, null);
    }

    public BelvaLinHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BelvaLinHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.belvalin_refresh_header_view, this);
        int padding = DeviceInfo.dpToPx(context, 8);
        setPadding(padding, padding, padding, padding);
        foreImageView = findViewById(R.id.imageView_fore);
        backImageView = findViewById(R.id.imageView_back);
        statusText = findViewById(R.id.textView);
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.refresh_circle_rotate);
        // The spinning image stays hidden until release-to-refresh or refresh starts it.
        backImageView.setVisibility(INVISIBLE);
        setBackgroundColor(Color.parseColor("#f5f5f5"));
    }

    private void applyTransform(float rotation, float alpha, float scaleX, float scaleY) {
        foreImageView.setRotation(rotation);
        foreImageView.setAlpha(alpha);
        foreImageView.setScaleX(scaleX);
        foreImageView.setScaleY(scaleY);
    }

    private void startRotateAnimation(){
        if(!animating) {
            animating = true;
            // The icon snaps to its resting pose, with no rotation, full opacity and full size,
            // before the spin starts, whatever state the pull left it in.
            applyTransform(0, 1, 1, 1);
            backImageView.setVisibility(VISIBLE);
            backImageView.startAnimation(rotateAnimation);
        }
    }


    @Override
    public void onRefresh() {
        statusText.setText(R.string.refreshing);
        startRotateAnimation();
    }

    @Override
    public void onStart(boolean automatic, int headerHeight, int finalHeight) {
        statusText.setText(R.string.ptr_pulltorefresh);
    }

    @Override
    public void onMove(boolean finished, boolean automatic, int moved, float percent) {
        // Values of percent outside 0 to 1 leave the icon untouched.
        if(percent >= 0 && percent <= 1){
            if (!animating) {
                // For example, at percent 0.25 the icon is rotated -270 degrees at 25% opacity and
                // a quarter size; at percent 1 it is upright, opaque and full size.
                float progress = 1.0f-percent;
                applyTransform(progress * -360f, percent, percent, percent);
            }
        }
        // moved equal to 0 resets the header the same way onReset() does.
        if (moved == 0) {
            onReset();
        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onReset() {
        animating = false;
        rotateAnimation.cancel();
        statusText.setText(R.string.ptr_pulltorefresh);
        backImageView.setVisibility(INVISIBLE);
    }

    @Override
    public void onReleaseToRefresh() {
        statusText.setText(R.string.ptr_release_to_refresh);
        startRotateAnimation();
    }

    @Override
    public boolean isAnimating() {
        // Reads the Animation object rather than the animating flag, so it is true only between
        // the animation's start and its end.
        return rotateAnimation != null && rotateAnimation.hasStarted() && !rotateAnimation.hasEnded();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On reattach while the flag says it was spinning, the flag is cleared so that
        // startRotateAnimation's guard lets the spin start again. This happens only when the back
        // image is shown on screen.
        if (backImageView != null && backImageView.isShown()) {
            if (animating) {
                animating = false;
                startRotateAnimation();
            }
        }
    }
}
