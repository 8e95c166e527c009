package com.syvano.dialog;

/**
 * Base of the app's content dialogs; the set-up steps come from BaseDialog.
 */
public abstract class CommonDialog extends BaseDialog {
}
