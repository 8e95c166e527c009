/*
 * Callbacks SendCodePresenter uses to report a code request's outcome.
 */
package com.syvano.phoneverify;

import com.syvano.callback.LifecycleListener;

public interface SendCodeView extends LifecycleListener {
    void onCodeSent();
    void onCodeFailed();
}
