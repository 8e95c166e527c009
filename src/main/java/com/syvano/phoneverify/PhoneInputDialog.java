/*
 * First dialog of the SMS flow. It takes an area entry from a spinner and a phone number, saves
 * both, and asks SendCodePresenter to send a code to their concatenation. On onCodeSent it
 * dismisses itself, which detaches the presenter. 50 ms later it opens VerifyCodeDialog for the
 * same number and forwards that dialog's success and cancel to its own listener. When the verify
 * dialog is cancelled, this dialog is shown again and the presenter is reattached.
 */
package com.syvano.phoneverify;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.milavia.video.utils.ToastUtils;
import com.video.yoha.R;

public class PhoneInputDialog extends Dialog implements SendCodeView{
    public interface PhoneDialogListener {
        void onSuccess();
        void onCancel();
    }

    private ProgressDialog progressDialog;
    EditText phoneEdit;
    Spinner countrySpinner;
    /**
     * Set only by the spinner's selection listener. getFullPhone cuts its first character, so it
     * must hold at least one character by the time yes is pressed.
     */
    private String countryCode = "";
    PhoneDialogListener listener;
    SendCodePresenter presenter;
    Handler handler = new Handler(Looper.getMainLooper());


    public PhoneInputDialog(Context context) {
        super(context, R.style.compat_share_dialog_style);
        setContentView(R.layout.sms_verify_dialog);
        // Stores the application context, not the dialog's context, in the shared store. This has
        // to happen before restorePhone, which reads from the store.
        PhoneInfoStore.getInstance().setContext(context.getApplicationContext());
        countrySpinner = findViewById(R.id.language_spinner);
        phoneEdit = findViewById(R.id.phone_edit);

        restorePhone();

        String[] codes = getContext().getResources().getStringArray(R.array.areas);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, codes);
        adapter.setDropDownViewResource(R.layout.country_code_item_layout);

        countrySpinner.setAdapter(adapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Remembers the chosen entry for getFullPhone and saves the position, so the next
                // dialog reopens on the same entry.
                countryCode = (String) adapter.getItem(position);
                PhoneInfoStore.getInstance().saveAreaIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Restores the saved position, or the first entry (index 0) when nothing was saved.
        countrySpinner.setSelection(PhoneInfoStore.getInstance().getAreaIndex());

        findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });

        findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = getFullPhone();
                // The toast appears as soon as the request starts, before its result is known.
                presenter.sendCode(phone);
                ToastUtils.showHint(getContext(), R.string.sms_code_sent);
            }
        });

        presenter = new SendCodePresenter();
        presenter.attachView(getContext(), this);
    }

    private void restorePhone() {
        String number = PhoneInfoStore.getInstance().getPhoneNumber();
        phoneEdit.setText(number);
        // Puts the cursor after the restored number. An empty number gives position 0.
        phoneEdit.setSelection(number.length());
    }

    private String getFullPhone() {
        String phone = phoneEdit.getText().toString().trim();
        // Drops the first character of the selected entry. For example, entry "a12" with phone
        // "555" saves area "12" and number "555", and returns "12555".
        String code = countryCode.substring(1, countryCode.length());
        PhoneInfoStore.getInstance().saveArea(code);
        PhoneInfoStore.getInstance().savePhoneNumber(phone);
        return code + phone;
    }

    private void showVerifyDialog() {
        // getFullPhone runs again here, so the area and number are saved a second time from the
        // current inputs.
        VerifyCodeDialog codeDialog = new VerifyCodeDialog(getContext(), getFullPhone());
        codeDialog.setListener(new PhoneDialogListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
                // Shows this dialog again after a cancel. The presenter was detached by dismiss in
                // onCodeSent, so it is reattached here before the user can send again.
                show();
                if (!presenter.isViewAttached()) {
                    presenter.attachView(getContext(), PhoneInputDialog.this);
                }
            }
        });
        codeDialog.show();
    }

    public PhoneInputDialog setListener(PhoneDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Detaches the presenter, so results that arrive after dismissal no longer reach this
        // dialog.
        presenter.detachView();
    }

    @Override
    public void showLoading() {
        // Creates one progress dialog and reuses it for every later request.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
        }
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCodeSent() {
        dismiss();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showVerifyDialog();
            }
        }, 50);
    }

    @Override
    public void onCodeFailed() {
        // Reports a cancel but leaves this dialog open, so the user can correct the number and
        // retry.
        if (listener != null) {
            listener.onCancel();
        }
    }
}
