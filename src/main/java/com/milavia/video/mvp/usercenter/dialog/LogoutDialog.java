/*
 * A two-button confirm dialog whose title text can be replaced; both buttons report to one
 * optional listener.
 */
package com.milavia.video.mvp.usercenter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.video.yoha.R;

/**
 * Asks a yes/no question; confirm and cancel both close the dialog before calling back.
 */
public class LogoutDialog extends Dialog {

    public interface LogoutCallback {
        void onConfirm();

        void onCancel();
    }

    private TextView titleView;
    private LogoutCallback listener;

    /**
     * The layout is set here so the title view and both buttons can be looked up at once; setTitle
     * relies on titleView being assigned in this constructor.
     */
    public LogoutDialog(Context context) {
        super(context, R.style.compat_share_dialog_style);
        setContentView(R.layout.dialog_logout);
        titleView = findViewById(R.id.tv_dialog_title);
        findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the callback runs with the dialog already closed; with no
                // listener set, a tap only closes it.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setListener(LogoutCallback listener) {
        this.listener = listener;
    }
}
