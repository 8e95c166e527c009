/*
 * Asks the server to send an SMS code for an account by POSTing the account id, a fixed
 * account_type of "sms" and an optional mode, then reports the parsed status. Instead of calling
 * postJson, it builds and enqueues the request itself, wiring in a ResponseCallback that keeps the
 * URL and the request.
 */
package com.syvano.api;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syvano.net.ApiJsonObjectRequest;
import com.syvano.ApiClient;
import com.syvano.callback2.BooleanCallback;
import com.syvano.config.ApiConfig;
import com.syvano.json.StatusParser;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsApi extends ApiClient {

    public void requestSmsCode(String accountId, String mode, final BooleanCallback callback) {
        String url = ApiConfig.BASE_URL + "v2/users/mine/sms/";
        ResponseCallback<Boolean> responseCallback = new ResponseCallback<Boolean>(callback, url);

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("account_type", "sms");
            jsonParams.put("account_id", accountId);
            // An empty or null mode leaves the key out of the body entirely.
            if (!TextUtils.isEmpty(mode)) {
                jsonParams.put("mode", mode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Built as postJson builds it; enqueue adds the common parameters and the auth header as
        // for every request.
        JsonObjectRequest request = new ApiJsonObjectRequest(Method.POST, url, jsonParams,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (callback != null) {
                            callback.onResult(null, StatusParser.getInstance().parseStatus(response));
                        }
                    }
                }, responseCallback);
        // The wrapper already holds the caller's callback and the URL from construction, and it is
        // given the request it serves before enqueue.
        responseCallback.setRequest(request);
        enqueue(request);
    }

}
