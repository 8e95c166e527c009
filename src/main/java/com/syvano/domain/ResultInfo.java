/*
 * Holds a result code with optional title and message; only code -1 counts as failure, so the
 * default code 0 is not a failure, and hasMessage is false for a null or empty message.
 */
package com.syvano.domain;

import android.text.TextUtils;

public class ResultInfo {
    public int code;
    public String message = "";
    public String title = "";

    public ResultInfo() {
    }

    public ResultInfo(int code) {
        this.code = code;
    }

    public boolean isFailure() {
        return this.code == -1;
    }

    public boolean hasMessage() {
        return !TextUtils.isEmpty(this.message);
    }
}
