package com.milavia.video.mvp.mainlist.video.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * TextureView the exo player renders into. It takes the size set with setVideoSize (values of 0 or
 * below, such as MATCH_PARENT, leave the size to the parent) and fits the decoded picture's aspect
 * ratio inside it.
 */
public class ResizeTextureView extends TextureView {
    private int targetWidth;
    private int targetHeight;
    private float videoAspect;

    public ResizeTextureView(Context context) {
        super(context);
    }

    public ResizeTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
        requestLayout();
    }

    /**
     * Mp4ExoPlayerView calls this when the decoded size changes.
     */
    void setVideoAspect(float aspect) {
        this.videoAspect = aspect;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A target of 0 or less falls back to the size the parent offers.
        int width = targetWidth > 0 ? targetWidth : MeasureSpec.getSize(widthMeasureSpec);
        int height = targetHeight > 0 ? targetHeight : MeasureSpec.getSize(heightMeasureSpec);
        // With no aspect yet, or a zero side, the box is used as it is.
        if (videoAspect > 0 && width > 0 && height > 0) {
            // Fits the picture inside the box. In a 1080x1080 box, aspect 1.7778 gives 1080x607
            // and aspect 0.5625 gives 607x1080.
            if (width > height * videoAspect) {
                width = (int) (height * videoAspect);
            } else {
                height = (int) (width / videoAspect);
            }
        }
        setMeasuredDimension(width, height);
    }
}
