/*
 * Registers the logged-in user's push token for one platform by POSTing {"push_token": token} to a
 * per-platform binding URL, then hands the callback the parsed status.
 */
package com.syvano.api;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.syvano.ApiClient;
import com.syvano.callback2.BooleanCallback;
import com.syvano.config.ApiConfig;
import com.syvano.json.StatusParser;
import com.syvano.storage.UserProfileManager;

import org.json.JSONObject;

public class BindingApi extends ApiClient {

    /**
     * The platform goes into the path as given, so platform "x" yields BASE_URL +
     * "v1/users/mine/binding/x/".
     */
    private String bindingUrl(String platform) {
        return ApiConfig.BASE_URL + "v1/users/mine/binding/" + platform + "/";
    }

    public void bindPushToken(String platform, String pushToken, final BooleanCallback callback) {
        // An empty or null platform or token, or a logged-out user just below, returns before any
        // request is made, and in those cases the callback is never called.
        if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(pushToken)) {
            return;
        }
        if (!UserProfileManager.getInstance().isLoggedIn()) {
            return;
        }
        JSONObject jsonParameter = new JSONObject();
        putJsonValue(jsonParameter, "push_token", pushToken);

        postJson(Method.POST, bindingUrl(platform), jsonParameter, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, StatusParser.getInstance().parseStatus(response));
                }
            }
        }, callback);
    }

}
