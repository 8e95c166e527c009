/*
 * Requests an SMS code for a phone and reports the outcome to a weakly held SendCodeView through
 * onCodeSent or onCodeFailed. Every path brackets the request with showLoading and hideLoading,
 * and skips all view calls once the view is detached. attachView must come first, because it
 * creates the SmsApi that doSendCode uses.
 */
package com.syvano.phoneverify;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.video.utils.DeviceInfo;
import com.milavia.video.utils.ToastUtils;
import com.simple.context.WeakContextHolder;
import com.syvano.ValueItem;
import com.syvano.api.SmsApi;
import com.syvano.callback2.BooleanCallback;
import com.video.yoha.R;

import de.greenrobot.event.EventBus;

public class SendCodePresenter extends WeakContextHolder<SendCodeView> {

    SmsApi api;

    /**
     * Uses the same code-to-message mapping as PhoneLoginPresenter.handleError, including the
     * ErrorCodeEvent post for 81008.
     */
    private void handleError(ValueItem error) {
        if (error == null) {
            return;
        }
        if (error.code == 81008) {
            ToastUtils.show(getContext(), R.string.user_not_exist);
            EventBus.getDefault().post(ErrorCodeEvent.of(0));
        } else if (error.code == 81012){
            ToastUtils.show(getContext(), R.string.phone_num_invalid);
        } else {
            ToastUtils.show(getContext(), getContext().getResources().getString(R.string.connection_failed));
        }
    }

    /**
     * The checks run in order: network, then empty phone (which fails with no toast), then loading
     * and the request. Only the request reaches hideLoading.
     */
    private void doSendCode(String inputPhone, String area) {
        if (!DeviceInfo.isNetworkConnected(getContext())) {
            ToastUtils.show(getContext(), R.string.no_network);
            // Reported as a failure, so the screen turns its send button back on.
            if (isViewAttached()) {
                getView().onCodeFailed();
            }
            return;
        }

        if (TextUtils.isEmpty(inputPhone)) {
            if (isViewAttached()) {
                getView().onCodeFailed();
            }
            return;
        }

        if (isViewAttached()) {
            getView().showLoading();
        }

        api.requestSmsCode(inputPhone, area, new BooleanCallback() {
            @Override
            public void onResult(ValueItem error, Boolean success) {
                if (!isViewAttached()) {
                    return;
                }
                getView().hideLoading();
                // A null Boolean counts as failure. onCodeFailed runs before the error toast is
                // shown.
                if (error != null || success == null || !success) {
                    getView().onCodeFailed();
                    handleError(error);
                } else {
                    getView().onCodeSent();
                }
            }
        });
    }

    @Override
    public void attachView(Context context, SendCodeView target) {
        super.attachView(context, target);
        // The api is created only on attachView; sendCode before attachView would throw.
        api = new SmsApi();
    }

    public void sendCode(String inputPhone) {
        // The area is always passed as "". Callers already prefix the area to the phone, as
        // getFullPhone and the resend click do.
        doSendCode(inputPhone , "");
    }
}
