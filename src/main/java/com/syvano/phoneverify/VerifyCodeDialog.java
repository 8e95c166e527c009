/*
 * Second dialog of the SMS flow. It logs in with the typed code for the given full phone through
 * PhoneLoginPresenter, and uses SendCodePresenter for resends. show starts a countdown after one
 * second. When the countdown runs out, a resend button appears. Pressing it resets the count,
 * requests a new code, and restarts the countdown once onCodeSent arrives. resendPending lets
 * onCodeFailed tell a failed resend, which only re-enables the button, from a failed login, which
 * cancels and closes the dialog.
 */
package com.syvano.phoneverify;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.milavia.video.utils.ToastUtils;
import com.video.yoha.R;

public class VerifyCodeDialog extends Dialog implements PhoneLoginView, SendCodeView {

    SendCodePresenter sendPresenter;
    PhoneLoginPresenter loginPresenter;

    TextView timerText;
    EditText codeEdit;
    TextView resendButton;
    private PhoneInputDialog.PhoneDialogListener listener;
    /**
     * Seconds left. From 60 the timer shows "0:59" down to "0:00", and the next tick shows
     * time_out.
     */
    private int resendCountdown = 60;
    Handler handler = new Handler(Looper.getMainLooper());
    private boolean resendPending = false;
    private String phone = "";

    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // This is a post-decrement. With 1 left, the test passes, the value drops to 0 and
            // "0:00" is shown. On the next tick 0 fails the test, the value becomes -1 and the
            // timeout branch runs.
            if (resendCountdown-- > 0) {
                handler.postDelayed(this, 1000);
                timerText.setText("0:" + formatCountdown());
                resendButton.setVisibility(View.INVISIBLE);
            } else {
                timerText.setText(R.string.time_out);
                resendButton.setEnabled(true);
                resendButton.setText(R.string.resend);
                resendButton.setVisibility(View.VISIBLE);
            }
        }
    };

    private String formatCountdown() {
        // Pads to two digits, so 9 gives "09" and 12 gives "12".
        return resendCountdown >= 10 ? String.valueOf(resendCountdown) : "0" + resendCountdown;
    }

    public VerifyCodeDialog(Context context, String phoneNumber) {
        super(context, R.style.compat_share_dialog_style);
        setContentView(R.layout.sms_verify_code_dialog);
        this.phone = phoneNumber;
        codeEdit = findViewById(R.id.code_edit);
        timerText = findViewById(R.id.title_tv);
        resendButton = findViewById(R.id.tv_resend);
        findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginPresenter.loginWithSmsCode(phone, codeEdit.getText().toString().trim());
            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendPending = true;
                resendButton.setEnabled(false);
                resendCountdown = 60;
                // Rebuilds the full phone from the area and number that getFullPhone saved in
                // PhoneInputDialog.
                sendPresenter.sendCode(PhoneInfoStore.getInstance().getArea() + PhoneInfoStore.getInstance().getPhoneNumber());
                ToastUtils.show(getContext(), R.string.sms_code_sent);
            }
        });

        sendPresenter = new SendCodePresenter();
        sendPresenter.attachView(getContext(), this);

        loginPresenter = new PhoneLoginPresenter();
        loginPresenter.attachView(getContext(), this);
    }


    public VerifyCodeDialog setListener(PhoneInputDialog.PhoneDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public void finishWithSuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the countdown, which would otherwise keep ticking on the closed dialog.
        handler.removeCallbacks(countdownTask);
        sendPresenter.detachView();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onCodeSent() {
        // Only a resend restarts the countdown here, right away. The first countdown is started by
        // show.
        if (resendPending) {
            resendPending = false;
            handler.post(countdownTask);
        }
    }

    @Override
    public void onCodeFailed() {
        if (resendPending) {
            resendPending = false;
            // A failed resend only re-enables the button. The countdown is not restarted.
            resendButton.setEnabled(true);
        } else {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        }
    }

    @Override
    public void onLoginSuccess() {
        finishWithSuccess();
    }

    @Override
    public void onLoginFailed() {
        // Login failures take the same path. Without a pending resend, a failed login calls the
        // listener's onCancel and closes the dialog.
        onCodeFailed();
    }

    @Override
    public void show() {
        super.show();
        // The first tick runs one second after the dialog appears.
        handler.postDelayed(countdownTask, 1000);
    }
}
