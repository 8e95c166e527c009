// Stand-in for StickerView (com.xiaopo.flying.sticker.TextSticker, wuapnjie/StickerView), not served by a
// registry. Text, paint and context are protected here because the app's subclass reads them.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A sticker showing text over a background drawable; resizeText fits the text size to the drawable.
 */
public class TextSticker extends Sticker {

    protected final Context context;
    protected final TextPaint textPaint;
    protected String text;

    private final Drawable drawable;
    private final float minTextSizePixels;
    private final float maxTextSizePixels;

    public TextSticker(Context context, Drawable drawable) {
        this.context = context;
        if (drawable == null) {
            // Transparent background, as the library's default sticker_transparent_background.
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.TRANSPARENT);
            background.setSize(dpToPx(240), dpToPx(80));
            drawable = background;
        }
        this.drawable = drawable;
        drawable.setBounds(0, 0, getWidth(), getHeight());
        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        minTextSizePixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6,
                context.getResources().getDisplayMetrics());
        maxTextSizePixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(maxTextSizePixels);
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    /**
     * Sets the paint to the largest text size between 6sp and 32sp at which the text, laid out at the
     * drawable's width, fits its height.
     */
    public TextSticker resizeText() {
        // Unlike the library's resizeText, which returns at once for empty text, this stub resets
        // the text size to 32sp even then.
        String content = text == null ? "" : text;
        int width = Math.max(1, getWidth());
        int height = getHeight();
        float size = maxTextSizePixels;
        textPaint.setTextSize(size);
        StaticLayout layout = new StaticLayout(content, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        while (layout.getHeight() > height && size > minTextSizePixels) {
            size = Math.max(minTextSizePixels, size - 2);
            textPaint.setTextSize(size);
            layout = new StaticLayout(content, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        }
        return this;
    }
}
