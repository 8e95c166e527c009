/*
 * Centred, wrap-content dialog that can close itself five seconds after show() and can close on a
 * tap on its window's decor view. A static openCount counts shows minus dismisses across all
 * instances, never below zero. Its main-thread handler carries the delayed close, and dismiss()
 * clears it.
 */
package com.syvano.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class TimedDialog extends Dialog {

    /**
     * Shared by every TimedDialog; dismiss() only decrements while it is positive.
     */
    private static int openCount = 0;

    protected boolean autoDismiss = false;
    protected boolean dismissOnTouch = false;

    private Handler handler;

    protected View.OnClickListener outsideClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss( );
        }
    };

    public TimedDialog(Context context) {
      super(context);
      // Main-looper handler, so the delayed dismiss runs on the UI thread whichever thread built
      // the dialog.
      handler = new Handler(Looper.getMainLooper( ));
    }

    protected void enableOutsideDismiss() {
        // Every click on the decor view dismisses, since the listener covers the whole window
        // view.
        getWindow( ).getDecorView( ).setOnClickListener(this.outsideClickListener);
    }

    @Override
    public void dismiss() {
        if (openCount > 0) {
            openCount--;
        }
        super.dismiss();
        // Drops a pending auto-dismiss, so a dialog closed early is not dismissed again later.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAttachedToWindow() {
        Window window = getWindow( );
        WindowManager.LayoutParams lp = null;
        window.setLayout( ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp = window.getAttributes( );
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        super.onAttachedToWindow();
    }

    @Override
    public void show() {
        openCount++;
        super.show();
        // Both flags are read here, so subclasses must set them before calling show().
        if (this.autoDismiss) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss( );
                }
            } , 5000);
        }
        if (this.dismissOnTouch) {
            enableOutsideDismiss();
        }
    }
}
