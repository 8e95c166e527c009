/*
 * Callback that delivers a Boolean result together with its ValueItem.
 */
package com.syvano.callback2;

public interface BooleanCallback extends ResultCallback<Boolean> {
}
