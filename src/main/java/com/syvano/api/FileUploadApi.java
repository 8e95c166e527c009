/*
 * Uploads a file as a multipart POST to "v1/file/upload/", with a type field and, for images of
 * known size, width and height fields. When the status is true, the response's "urls" object is
 * parsed into an UploadResult; otherwise the callback gets a -1 "failed" item and a null result.
 */
package com.syvano.api;

import android.util.Log;

import com.android.volley.Response.Listener;
import com.syvano.ApiClient;
import com.syvano.UploadResult;
import com.syvano.ValueItem;
import com.syvano.callback2.ResultCallback;
import com.syvano.config.ApiConfig;
import com.syvano.json.StatusParser;
import com.syvano.json.UploadResultParser;
import com.syvano.upload.ApiUploadRequest;
import com.syvano.upload.MultipartBuilder;

import java.io.File;

import org.json.JSONObject;

public class FileUploadApi extends ApiClient {

    public void uploadImage(String type, File file, int width, int height, final ResultCallback<UploadResult> callback) {
        String url = ApiConfig.BASE_URL + "v1/file/upload/";
        Log.e("", "### upload url : " + url);
        ApiUploadRequest uploadRequest = new ApiUploadRequest(url, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("", "### response : " + response);
                if (callback != null) {
                    if (StatusParser.getInstance().parseStatus(response)) {
                        JSONObject jsonObject = response.optJSONObject("urls");
                        callback.onResult(null, UploadResultParser.getInstance().parseUploadResult(jsonObject));
                    } else {
                        callback.onResult(ValueItem.create(-1, "failed"), null);
                    }
                }
            }
        }, new ResponseCallback<UploadResult>(callback));

        MultipartBuilder builder = uploadRequest.getBuilder();
        // A null or missing file means nothing is enqueued, and the callback is never called.
        if (file != null && file.exists()) {
            builder.addField("type", type);
            builder.addFile("file", file);
            // Dimensions go out only when both are positive: 640 by 480 sends both fields, while
            // 640 by 0 sends neither.
            if (width > 0 && height > 0) {
                builder.addField("width", String.valueOf(width));
                builder.addField("height", String.valueOf(height));
            }
            enqueue(uploadRequest);
        }
    }

    public void uploadFile(String type, File file, ResultCallback<UploadResult> callback) {
        // Passing 0 for both sizes means no width or height fields are sent.
        uploadImage(type, file, 0, 0, callback);
    }
}
