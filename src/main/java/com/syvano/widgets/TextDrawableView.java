package com.syvano.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text button whose drawables are given in the layout (drawableLeft etc.).
 */
public class TextDrawableView extends TextView {

    /**
     * All three constructors only pass through, so the drawables set in the layout reach
     * TextView's own attribute handling.
     */
    public TextDrawableView(Context context) {
        super(context);
    }

    public TextDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextDrawableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
