/*
 * Builds a centred overlay of a spinner and a round start button inside one frame and switches
 * between them. It starts with the start button shown, and each show method also makes the frame
 * itself visible.
 */
package com.milavia.video.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.video.yoha.R;

/**
 * Overlay on a video cover: a spinner while the video loads, or a start button while it is
 * stopped.
 */
public class VideoLoadingView extends FrameLayout {

    private ProgressBar progressBar;
    private TextView startButton;

    public VideoLoadingView(Context context) {
        super(context);
        init(context);
    }

    public VideoLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both children are centred in the frame. The spinner is added first, so the button is drawn
     * above it.
     */
    private void init(Context context) {
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        startButton = new TextView(context);
        startButton.setText(R.string.video_start);
        startButton.setTextColor(0xFFFFFFFF);
        startButton.setGravity(Gravity.CENTER);
        startButton.setBackgroundResource(R.drawable.video_start_button_bg);
        // 56 dp in pixels, e.g. 112 at density 2.0; the cast truncates any fraction.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        addView(startButton, new LayoutParams(size, size, Gravity.CENTER));
        showStartButton();
    }

    public void showLoading() {
        setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.GONE);
    }

    public void showStartButton() {
        setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        startButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both children but leaves the frame's own visibility as it was, so showLoading or
     * showStartButton brings either one back.
     */
    public void hideAll() {
        progressBar.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
    }
}
