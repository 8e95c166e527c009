package com.syvano.dialog;

import android.content.Context;

/**
 * Base of the app's content dialogs; the set-up steps come from BaseDialog.
 */
public abstract class CommonDialog extends BaseDialog {

    /**
     * Adds nothing to BaseDialog; only subclasses can construct it.
     */
    protected CommonDialog(Context context) {
        super(context);
    }
}
