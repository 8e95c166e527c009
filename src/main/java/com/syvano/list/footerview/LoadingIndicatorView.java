/*
 * Draws a three-quarter arc that turns 10 degrees per frame while the view is shown. The paint is
 * set up in the constructor and recoloured by setIndicatorColor, and onDraw reposts its own redraw
 * about every 16 ms for as long as the view stays visible.
 */
package com.syvano.list.footerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Spinning arc shown while a page loads. Indicator id 0 is the arc; it is the only style.
 */
public class LoadingIndicatorView extends View {

    /**
     * Preferred edge in dp. onMeasure converts it with the screen density, and the parent's
     * measure spec can still override it.
     */
    private static final int SIZE_DP = 30;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int indicatorId;
    private float angle;

    public LoadingIndicatorView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 3 dp wide, and onDraw insets the arc by this same width so the
        // round-capped stroke is not clipped at the view's edges.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setIndicatorId(int indicatorId) {
        this.indicatorId = indicatorId;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Sweeps 270 degrees from the current start angle; false leaves the arc open, with no
        // lines to the centre.
        canvas.drawArc(bounds, angle, 270, false, paint);
        // The loop stops by itself once the view or an ancestor is hidden, and a later invalidate,
        // for example from setIndicatorColor, starts it again; the angle wraps at 360, so 350
        // becomes 0.
        if (getVisibility() == VISIBLE && isShown()) {
            angle = (angle + 10) % 360;
            postInvalidateDelayed(16);
        }
    }
}
