// Stand-in for StickerView (com.xiaopo.flying.sticker.Sticker, wuapnjie/StickerView), not served by a registry.
package com.xiaopo.flying.sticker;

import android.graphics.Matrix;

/**
 * A sticker placed on a canvas by its matrix.
 */
public abstract class Sticker {

    private final Matrix matrix = new Matrix();

    public Matrix getMatrix() {
        return matrix;
    }

    /** Maps src through the sticker matrix into dst. */
    public void getMappedPoints(float[] dst, float[] src) {
        matrix.mapPoints(dst, src);
    }

    public abstract int getWidth();

    public abstract int getHeight();
}
