/*
 * Pairs an uploaded media id with its url. hasUrl treats a null url and an empty one alike as
 * missing, and toString formats both fields for logging.
 */
package com.syvano;

import android.text.TextUtils;

/**
 * @Description: An uploaded media info.
 */
public class UploadResult {
    public String id = "";
    public String url = "";

    public UploadResult(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public boolean hasUrl() {
        return !TextUtils.isEmpty(url);
    }

    @Override
    public String toString() {
        return "UploadResult{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
