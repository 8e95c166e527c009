/*
 * Dialog whose show() runs setupViews and then setupContent before the platform show, so
 * subclasses build their views on each show.
 */
package com.syvano.dialog;

import android.app.Dialog;
import android.content.Context;

public abstract class BaseDialog extends Dialog {

    @Override
    public void show() {
        setupViews();
        setupContent();
        super.show();
    }

    protected abstract void setupViews();

    protected abstract void setupContent();

    protected BaseDialog(Context context) {
        super(context);
    }

}
