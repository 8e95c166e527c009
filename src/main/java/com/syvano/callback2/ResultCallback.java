/*
 * Generic callback that hands a ValueItem and a typed result to onResult.
 */
package com.syvano.callback2;

import com.syvano.ValueItem;

/**
 * used for callback
 */

public interface ResultCallback<T> {
    void onResult(ValueItem valueItem, T value);
}
