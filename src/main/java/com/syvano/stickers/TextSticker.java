/*
 * Extends the library TextSticker so its drawable is scaled to fit the measured text. resizeText
 * first measures the text, using the widest line and the line count for multi-line text, capped by
 * the setMaxSize limits. It then posts onto the sticker matrix only the scale change since the
 * last call. The measured width and line count are kept for getMappedPoints, which offsets the
 * source point for narrow text or short single-line text.
 */
package com.syvano.stickers;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.syvano.util.ScreenUtils;

public class TextSticker extends com.xiaopo.flying.sticker.TextSticker {
    private int textLineHeight;
    private int maxWidth;
    private int maxHeight;

    /**
     * Last measured content width; it stays 0 until updateStickerSize runs, and then
     * getMappedPoints uses a fixed 36 dp offset.
     */
    int stickerWidth = 0;
    float widthScale;
    /**
     * The scale last applied to the matrix, so a later call applies only the change.
     */
    private float appliedScale = 1.0f;
    /**
     * Set by measureContent; it keeps its previous value when text is empty.
     */
    private int lineCount = 1;

    public TextSticker(Context context) {
        this(context, null);
    }

    public TextSticker(Context context, Drawable drawable) {
        super(context, drawable);
        calcTextLineHeight();
    }

    /**
     * @return [0]: width; [1]: height;
     */
    private int[] measureContent() {
        // Empty text keeps the drawable's own size. A single line takes its measured width but
        // keeps the drawable height.
        int textHeight = getHeight();
        int textWidth = getWidth();
        if (!TextUtils.isEmpty(text)) {
            if (text.contains("\n")) {
                String[] lines = text.split("\n");
                lineCount = lines.length;
                float maxLineWidth = 0.0f;
                float lineWidth;
                for (int i = 0; i < lineCount; i++) {
                    lineWidth = textPaint.measureText(lines[i]);
                    if (lineWidth > maxLineWidth) maxLineWidth = lineWidth;
                    Log.e("", "### measure text : " + lines[i] + ", width : " + textWidth + ", max width : " + maxLineWidth);
                }
                textWidth = (int) maxLineWidth;
                textHeight = lineCount * textLineHeight;
            } else {
                textWidth = (int) textPaint.measureText(text);
                lineCount = 1;
            }

        }
        // Limits apply only when positive: a width over maxWidth becomes maxWidth, and a height
        // over maxHeight becomes maxHeight.
        int width = maxWidth > 0 && textWidth > maxWidth ? Math.min(textWidth, maxWidth) : textWidth;
        return new int[]{width, maxHeight > 0 && textHeight > maxHeight ? maxHeight : textHeight};
    }

    /**
     * Line height is the bounds height of the glyph A with the paint as it is at construction, so
     * later text size changes do not update it.
     */
    private void calcTextLineHeight() {
        Rect bounds = new Rect();
        String text = "A";
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        textLineHeight = bounds.height();
    }

    public TextSticker setMaxSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
        return this;
    }

    @Override
    public com.xiaopo.flying.sticker.TextSticker resizeText() {
        updateStickerSize();
        return super.resizeText();
    }

    @Override
    public void getMappedPoints(float[] src, float[] dst) {
        super.getMappedPoints(src, dst);
        if (src != null && src.length >= 2) {
            if (widthScale > 0 && widthScale < 0.6f) {
                if (stickerWidth > 0) {
                    // Integer math: with width 400 and stickerWidth 100, x moves by (400 - 100 -
                    // 20) / 2 = 140. The offsets are applied to src after super has filled dst.
                    src[0] += (getWidth() - stickerWidth - 20) / 2;
                } else {
                    src[0] += ScreenUtils.dpToPx(this.context, 36f);
                }
            }
            if (lineCount == 1 && text.length() < 25) {
                src[1] += ScreenUtils.dpToPx(this.context, 36f);
            }
        }
    }

    /**
     * Called from resizeText before the library resizes. Stacking example: a first scale of 2
     * posts 2, then a scale of 3 posts 1.5, so the matrix holds 3 in total. Nothing is posted when
     * the size is unchanged, and widthScale is kept for getMappedPoints.
     */
    protected void updateStickerSize() {
        int[] measured = measureContent();
        stickerWidth = measured[0];
        int height = measured[1];
        // Picks the larger of the width and height ratios, capped at 3. For example, 200/100 wide
        // and 50/100 high gives a scale of 2. postScale stacks on top of earlier scales, so only
        // the change from the scale applied last time is posted.
        if (stickerWidth != getWidth() || height != getHeight()) {
            widthScale = stickerWidth * 1.0f / getWidth() ;
            float heightScale = height * 1.0f / getHeight();
            float scale = heightScale > widthScale ? heightScale : widthScale;
            Log.e("", "### stickerWidth : " + stickerWidth + ", drawable width : " + getWidth() + ", scale : " + scale);
            scale = Math.min(3.0f, scale);
            getMatrix().postScale(scale / appliedScale, scale / appliedScale);
            appliedScale = scale;
        }
    }
}
