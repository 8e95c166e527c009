/*
 * Signs the user in with a phone number and an SMS code. The user picks an area code from a
 * spinner and types a number. Requesting a code goes through SendCodePresenter, and once the code
 * is sent a 60-second countdown on a main-thread Handler blocks further requests. The login button
 * sends the full number and the code to PhoneLoginPresenter. The countdown field is shared by the
 * phone watcher, onCodeSent and countdownTask, and equals 60 only while no countdown runs. On
 * success the screen posts two events, finishes, and opens EditProfileActivity for a first login.
 */
package com.milavia.video.mvp.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.milavia.video.base.BaseActionBarActivity;
import com.milavia.video.events.LoginEvent;
import com.milavia.video.events.UnusedModel;
import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.video.yoha.R;
import com.syvano.events.EventTracker;
import com.syvano.phoneverify.PhoneInfoStore;
import com.syvano.phoneverify.PhoneLoginPresenter;
import com.syvano.phoneverify.PhoneLoginView;
import com.syvano.phoneverify.SendCodePresenter;
import com.syvano.phoneverify.SendCodeView;
import com.syvano.storage.UserProfileManager;
import com.syvano.text.TextWatcherAdapter;
import com.syvano.helper.DialogUtils;

import de.greenrobot.event.EventBus;

public class LoginActivity extends BaseActionBarActivity implements PhoneLoginView, SendCodeView {
    private EditText phoneEdit, codeEdit;
    private TextView getCodeButton;
    private View loginButton;
    private TextView codeErrorView;

    /**
     * Used until the spinner reports a selection. getFullPhone assumes the value starts with one
     * leading character to drop.
     */
    protected String areaCode = "+32";
    protected String phoneNumber = "";
    private ProgressDialog progressDialog;

    /**
     * Runs the countdown and the delayed keyboard on the main thread. All of its pending tasks are
     * cleared in onDestroy.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // seconds left before the code can be requested again; 60 means no countdown is running
    private int countdown = 60;

    private SendCodePresenter codePresenter = new SendCodePresenter();
    private PhoneLoginPresenter loginPresenter = new PhoneLoginPresenter();

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, LoginActivity.class);
        context.startActivity(starter);
    }

    private void submitLogin() {
        String code = codeEdit.getText().toString().trim();
        // Rejects only a non-empty code whose length is not 6. For example, "12345" shows the
        // error. An empty code is not rejected here, but the login button stays disabled while the
        // code field is empty.
        if (!TextUtils.isEmpty(code) && code.length() != 6) {
            codeErrorView.setText(R.string.sms_verify_error);
            codeErrorView.setVisibility(View.VISIBLE);
        } else {
            codeErrorView.setVisibility(View.GONE);
            hideKeyboard();
            loginPresenter.loginWithSmsCode(getFullPhone(), codeEdit.getText().toString().trim());
            EventTracker.track("commit_verification_code");
        }
    }

    /**
     * Makes sure "input_phone_num" is tracked at most once per activity instance.
     */
    private boolean phoneTyped = false;

    private void bindPhoneInput() {
        phoneEdit = findViewById(R.id.et_login_phone_num);
        if (phoneEdit != null) {
            phoneEdit.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!phoneTyped) {
                        phoneTyped = true;
                        EventTracker.track("input_phone_num");
                    }
                    // Typing re-enables the get-code button only while no countdown is running, so
                    // editing the number cannot bypass the wait.
                    if (countdown == 60) {
                        getCodeButton.setEnabled(!TextUtils.isEmpty(s));
                    }
                }
            });
            phoneEdit.requestFocus();
        }
    }

    private void bindCodeInput() {
        codeEdit = findViewById(R.id.et_verify_code);
        codeErrorView = findViewById(R.id.verify_code_error);
        if (codeEdit != null) {
            codeEdit.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Both fields must be non-empty. Only edits to the code re-check this, so
                    // clearing the phone field later does not disable the button.
                    boolean enable = !TextUtils.isEmpty(s) && !TextUtils.isEmpty(phoneEdit.getText());
                    loginButton.setEnabled(enable);
                }
            });
        }
        getCodeButton = findViewById(R.id.get_verified_code);
        if (getCodeButton != null) {
            getCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestCode();
                }
            });
        }
    }

    private void requestCode() {
        // Disabled at once to stop repeated requests. It is enabled again by onCodeFailed, by
        // cancelling the progress dialog, or when the countdown ends.
        getCodeButton.setEnabled(false);
        codePresenter.sendCode(getFullPhone());
        EventTracker.track("get_verification_code");
    }

    private String countdownText() {
        return String.format("%ds", countdown);
    }

    /**
     * Trace: after onCodeSent the first run sees 60, which becomes 59, and shows "59s". The run
     * that sees 1 shows "0s". The next run sees 0, fails the test (countdown becomes -1), resets
     * to 60 and shows resend. That is about 61 seconds in all.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdown-- > 0) {
                handler.postDelayed(this, 1000);
                getCodeButton.setText(countdownText());
            } else {
                countdown = 60;
                getCodeButton.setText(R.string.resend);
                getCodeButton.setEnabled(true);
            }
        }
    };

    private void initAreaSpinner() {
        Spinner spinner = findViewById(R.id.spinner_login_select_area);
        String[] areas = getResources().getStringArray(R.array.areas);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_item, areas);
        adapter.setDropDownViewResource(R.layout.country_code_item_layout);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen entry as it is; getFullPhone later drops its first character.
                areaCode = adapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void showKeyboard() {
        phoneEdit.requestFocus();
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.showSoftInput(phoneEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void initView() {
        super.initView();
        EventTracker.track("enter_login_page");
        codePresenter.attachView(this, this);
        bindPhoneInput();
        bindCodeInput();
        loginButton = findViewById(R.id.btn_login_land);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin();
            }
        });
        initAreaSpinner();
        loginPresenter.attachView(this, this);
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
        // Shows the keyboard 50 ms later rather than straight after setup.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 50);
    }

    @Override
    protected void onViewReady() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void releasePlayer() {

    }

    @Override
    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // Set on every show. Cancelling the dialog re-enables the get-code button, so a cancelled
        // request does not leave it stuck disabled.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!getCodeButton.isEnabled()) {
                    getCodeButton.setEnabled(true);
                }
            }
        });
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        DialogUtils.dismissDialog(progressDialog);
    }

    /**
     * For example, areaCode "+32" and number "470" give "32470". Each non-empty call also saves
     * the area code and the number to PhoneInfoStore, so both requesting a code and logging in
     * store them. An empty number returns "" and saves nothing.
     */
    protected String getFullPhone() {
        phoneNumber = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        } else {
            // drop the leading "+" of the area code
            String code = areaCode.substring(1, areaCode.length());
            PhoneInfoStore.getInstance().setContext(getApplicationContext());
            PhoneInfoStore.getInstance().saveArea(code);
            PhoneInfoStore.getInstance().savePhoneNumber(phoneNumber);
            return code + phoneNumber;
        }
    }

    @Override
    public void onLoginSuccess() {
        // Both events are posted before the screen finishes.
        EventBus.getDefault().post(new UnusedModel());
        EventBus.getDefault().post(new LoginEvent());
        // finish() does not stop this method, so the profile screen is still started afterwards
        // on a first login.
        finish();
        if (UserProfileManager.getInstance().getCurrentProfile().firstLogin) {
            EditProfileActivity.start(this);
        }
    }

    @Override
    public void onLoginFailed() {

    }

    @Override
    public void onCodeSent() {
        // The check stops a second countdownTask from being scheduled while one is already
        // running.
        if (countdown == 60) {
            codeEdit.requestFocus();
            handler.postDelayed(countdownTask, 1000);
        }
    }

    @Override
    public void onCodeFailed() {
        getCodeButton.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending countdown and keyboard tasks so they cannot touch views after
        // destruction, then detaches both presenters.
        handler.removeCallbacksAndMessages(null);
        loginPresenter.detachView();
        codePresenter.detachView();
        ImmersionBar.with(this).destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }
}
