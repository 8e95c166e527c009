/*
 * Reports whether a response's "status" field reads OK, ignoring case.
 */
package com.syvano.json;

import android.text.TextUtils;

import org.json.JSONObject;

public class StatusParser {

    private StatusParser() {
    }

    private static final StatusParser instance = new StatusParser();

    public static StatusParser getInstance() {
        return instance;
    }

    public Boolean parseStatus(JSONObject jsonObject) {

        // jsonObject must not be null; a missing or empty status gives false, so "ok" gives true
        // while "FAIL" or "" gives false.
        String status = jsonObject.optString("status");
        if (TextUtils.isEmpty(status)) {
            return Boolean.valueOf(false);
        }
        return "OK".equalsIgnoreCase(status);
    }
}
