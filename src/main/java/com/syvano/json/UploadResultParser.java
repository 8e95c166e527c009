package com.syvano.json;

import com.syvano.UploadResult;

import org.json.JSONObject;

/**
 * Reads the "urls" object of an upload response: {"id": file id, "url": uploaded file URL}.
 */
public class UploadResultParser {

    private UploadResultParser() {
    }

    private static final UploadResultParser instance = new UploadResultParser();

    public static UploadResultParser getInstance() {
        return instance;
    }

    public UploadResult parseUploadResult(JSONObject jsonObject) {
        if (jsonObject == null) {
            // A null object gives empty strings, never nulls.
            return new UploadResult("", "");
        }
        // optString returns an empty string for a missing key, so absent fields read as "".
        return new UploadResult(jsonObject.optString("id"), jsonObject.optString("url"));
    }
}
