package com.syvano.phoneverify;

import com.syvano.callback.LifecycleListener;

/**
 * Screen driven by PhoneLoginPresenter; showLoading and hideLoading from LifecycleListener bracket
 * each request.
 */
public interface PhoneLoginView extends LifecycleListener {
    void onLoginSuccess();

    void onLoginFailed();
}
