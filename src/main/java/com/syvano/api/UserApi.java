/*
 * Builds HTTP requests against the user endpoints under ApiConfig.BASE_URL and hands their JSON
 * replies, raw or parsed, to caller callbacks. Most methods build a URL, fill a JSON body, and
 * pass a success listener together with the caller's callback to postJson, getJson or
 * getJsonArray. Several of them pick a "mine" path when the given id matches the signed-in profile
 * held by UserProfileManager. Registration and SMS login instead build an ApiJsonObjectRequest
 * directly, attach it to a ResponseCallback and enqueue it. Some success paths write back to
 * UserProfileManager: the profile, the language and the follow count.
 */
package com.syvano.api;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syvano.net.ApiJsonObjectRequest;
import com.syvano.ApiClient;
import com.syvano.Profile;
import com.syvano.User;
import com.syvano.callback2.BooleanCallback;
import com.syvano.callback2.FavoritesCallback;
import com.syvano.callback2.ResultCallback;
import com.syvano.config.ApiConfig;
import com.syvano.json.StatusParser;
import com.syvano.json.parser.FeedListParser;
import com.syvano.json.parser.UserParser;
import com.syvano.json.profile.ProfileParser;
import com.syvano.storage.UserProfileManager;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApi extends ApiClient {
    /**
     * Shared by all instances and read only when a registration body is built, so setReferrer must
     * run before verifySmsCode or registerDevice for the value to be sent; while it is empty, no
     * referrer key is added.
     */
    private static String referrer = "";
    /**
     * One parser per instance, reused by every favorites response of that instance.
     */
    FeedListParser favoriteParser = new FeedListParser();
    UserParser userParser = new UserParser();

    public static void setReferrer(String value) {
        referrer = value;
    }

    /**
     * Shared by verifySmsCode and registerDevice. Whether code is empty decides, in buildUserInfo,
     * between an SMS registration and a plain device one. The reply reaches resultCallback
     * unparsed, and a null callback just drops it.
     */
    private void registerUser(String lang, String name, String sourceUid, String code, String extra, boolean flag, final ResultCallback<JSONObject> resultCallback) {
        String url = ApiConfig.BASE_URL + "v1/" + "users/";
        ResponseCallback responseCallback = new ResponseCallback(resultCallback, url);
        // The success listener hands the raw JSON over unparsed; errors go through
        // responseCallback, which needs the request attached before it is queued.
        JsonObjectRequest jsonObjectRequest = new ApiJsonObjectRequest(Method.POST, url, buildUserInfo(lang, name, sourceUid, code, extra, flag), new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (resultCallback != null) {
                    resultCallback.onResult(null, response);
                }
            }
        }, responseCallback);
        responseCallback.setRequest(jsonObjectRequest);
        enqueue(jsonObjectRequest, true);
    }

    // Without an SMS code the user is registered from the Android client itself
    private static JSONObject buildUserInfo(String lang, String name, String sourceUid, String code, String extra, boolean flag) {
        String sourceKey = "source";
        String sourceUidKey = "source_uid";
        String userInfoKey = "user_info";
        // Example: code "1234" gives
        // {"user_info":{"source":"sms","source_uid":...,"code":"1234","device_user_id":...,"lang":...}},
        // while an empty or null code gives {"user_info":{"source":"android","lang":...}}.
        JSONObject body = new JSONObject();
        JSONObject userInfo = new JSONObject();
        try {
            if (TextUtils.isEmpty(code)) {
                userInfo.put(sourceKey, "android");
            } else {
                userInfo.put(sourceKey, "sms");
                userInfo.put(sourceUidKey, sourceUid);
                userInfo.put("code", code);
                // Links the SMS identity to the device's current user id; getCurrentProfile must
                // return a profile here, or this line throws before any request is sent.
                userInfo.put("device_user_id", UserProfileManager.getInstance().getCurrentProfile().userId);
            }
            userInfo.put("lang", lang);
            if (!TextUtils.isEmpty(referrer)) {
                // Form-encoded before sending, so a referrer of "a b" is sent as "a+b".
                userInfo.put("referrer", URLEncoder.encode(referrer));
            }
            body.put(userInfoKey, userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Only name and gender are sent; if either value is left out, that field is absent from the
     * body.
     */
    public void updateProfile(Profile profile, final ResultCallback<Profile> resultCallback) {
        StringBuilder url = new StringBuilder(ApiConfig.BASE_URL).append("v1/");
        url.append("users/mine/");
        JSONObject body = new JSONObject();
        putJsonValue(body, "name", profile.name);
        putJsonValue(body, "gender", profile.gender);
        postJson(Method.PUT, url.toString(), body, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (resultCallback != null) {
                    // The response carries no token, so the stored one is put back before saving
                    if (response != null) {
                        UserApi.this.putJsonValue(response, "token", UserProfileManager.getInstance().getToken());
                    }
                    resultCallback.onResult(null, UserProfileManager.getInstance().updateProfile(response));
                }
            }
        }, resultCallback);
    }

    /**
     * The language is stored locally only when the reply status parses as success. A null
     * booleanCallback skips parsing altogether, so the language is then never saved, even if the
     * server accepted it.
     */
    public void updateLanguage(final String lang, final BooleanCallback booleanCallback) {
        StringBuilder url = new StringBuilder(ApiConfig.BASE_URL).append("v1/");
        url.append("users/mine/lang/");
        JSONObject body = new JSONObject();
        putJsonValue(body, "lang", lang);
        postJson(Method.POST, url.toString(), body, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (booleanCallback != null) {
                    boolean parseStatus = StatusParser.getInstance().parseStatus(response);
                    if (parseStatus) {
                        UserProfileManager.getInstance().setLanguage(lang);
                    }
                    booleanCallback.onResult(null, parseStatus);
                }
            }
        }, booleanCallback);
    }

    /**
     * userId must not be null, since equalsIgnoreCase is called on it. Ids differing only in case,
     * such as "U1" against signed-in "u1", count as the own profile and use users/mine/. Own
     * profiles are saved through UserProfileManager; other profiles are only parsed by
     * ProfileParser.
     */
    public void getProfile(String userId, final ResultCallback<Profile> resultCallback) {
        StringBuilder url = new StringBuilder(ApiConfig.BASE_URL);
        // Captured at call time so the listener can compare it with the profile that is current
        // when the reply arrives.
        final String currentUserId = UserProfileManager.getInstance().getCurrentProfile().userId;
        final boolean isMine = userId.equalsIgnoreCase(currentUserId);
        if (isMine) {
            url.append("v1/");
            url.append("users/mine/");
        } else {
            url.append("v1/");
            url.append("users/");
            url.append(userId);
            url.append("/");
        }
        getJson(Method.GET, url.toString(), new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (resultCallback != null) {
                    // Only keep the token if the signed-in user has not changed meanwhile
                    if (isMine && response != null && currentUserId.equalsIgnoreCase(UserProfileManager.getInstance().getCurrentProfile().userId)) {
                        UserApi.this.putJsonValue(response, "token", UserProfileManager.getInstance().getToken());
                    }
                    resultCallback.onResult(null, isMine ? UserProfileManager.getInstance().updateProfile(response) : ProfileParser.getInstance().parse(response));
                }
            }
        }, resultCallback);
    }

    /**
     * Success is judged only by the status in the response; no local profile is updated here.
     */
    public void updateAvatar(String avatar, String fileId, final BooleanCallback booleanCallback) {
        StringBuilder url = new StringBuilder(ApiConfig.BASE_URL).append("v1/");
        url.append("users/mine/");
        JSONObject body = new JSONObject();
        putJsonValue(body, "avatar", avatar);
        putJsonValue(body, "file_id", fileId);
        postJson(Method.PUT, url.toString(), body, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (booleanCallback != null) {
                    booleanCallback.onResult(null, StatusParser.getInstance().parseStatus(response));
                }
            }
        }, booleanCallback);
    }

    /**
     * Unlike the other user calls this one uses the v2 path. Example: the own id with readTag "t1"
     * gives BASE_URL + "v2/users/mine/favorites/?read_tag=t1", and an empty readTag adds no query.
     */
    public void getFavorites(String userId, String readTag, final FavoritesCallback favoritesCallback) {
        StringBuilder url = new StringBuilder(ApiConfig.BASE_URL);
        url.append("v2/").append("users/");
        if (userId.equalsIgnoreCase(UserProfileManager.getInstance().getCurrentProfile().userId)) {
            url.append("mine");
        } else {
            url.append(userId);
        }
        url.append("/favorites/");
        if (!TextUtils.isEmpty(readTag)) {
            url.append("?read_tag=").append(readTag);
        }
        getJson(Method.GET, url.toString(), new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (favoritesCallback != null) {
                    favoritesCallback.onResult(null, UserApi.this.favoriteParser.parseFeeds(response));
                }
            }
        }, favoritesCallback);
    }

    /**
     * Uses the stored language and empty name and extra values. Only a non-empty code makes the
     * body an SMS registration; an empty code falls into the "android" branch instead.
     */
    public void verifySmsCode(String sourceUid, String code, ResultCallback<JSONObject> resultCallback) {
        registerUser(UserProfileManager.getInstance().getLanguage(), "", sourceUid, code, "", false, resultCallback);
    }

    /**
     * Always passes an empty code, so the body always carries source "android" and no SMS fields.
     */
    public void registerDevice(String lang, String name, String sourceUid, String extra, boolean flag, ResultCallback<JSONObject> resultCallback) {
        registerUser(lang, name, sourceUid, "", extra, flag, resultCallback);
    }

    /**
     * A success reply updates the stored follow count through handleCountResult.
     */
    public void followUser(String userId, final BooleanCallback booleanCallback) {
        StringBuilder url = new StringBuilder(ApiConfig.BASE_URL);
        url.append("v1/");
        url.append("users/");
        url.append(userId);
        url.append("/fans/");
        // The POST shares its URL with unfollowUser, which sends DELETE instead.
        getJson(Method.POST, url.toString(), new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                UserApi.this.handleCountResult(response, booleanCallback);
            }
        }, booleanCallback);
    }

    /**
     * Sends the same user_info shape as an SMS registration, but without device_user_id or lang,
     * to users/login/. The reply reaches resultCallback raw, and nothing is stored locally here.
     */
    public void loginWithSms(String sourceUid, String code, final ResultCallback<JSONObject> resultCallback) {
        String url = ApiConfig.BASE_URL + "v1/" + "users/login/";
        ResponseCallback responseCallback = new ResponseCallback(resultCallback, url);
        JSONObject body = new JSONObject();
        JSONObject userInfo = new JSONObject();
        putJsonValue(userInfo, "source", "sms");
        putJsonValue(userInfo, "source_uid", sourceUid);
        putJsonValue(userInfo, "code", code);
        putJsonValue(body, "user_info", userInfo);
        JsonObjectRequest jsonObjectRequest = new ApiJsonObjectRequest(Method.POST, url, body, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (resultCallback != null) {
                    resultCallback.onResult(null, response);
                }
            }
        }, responseCallback);
        responseCallback.setRequest(jsonObjectRequest);
        enqueue(jsonObjectRequest, true);
    }

    /**
     * Shares handleCountResult with followUser, so the stored count is whatever the server returns
     * after the DELETE.
     */
    public void unfollowUser(String userId, final BooleanCallback booleanCallback) {
        StringBuilder url = new StringBuilder(ApiConfig.BASE_URL);
        url.append("v1/");
        url.append("users/");
        url.append(userId);
        url.append("/fans/");
        getJson(Method.DELETE, url.toString(), new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                UserApi.this.handleCountResult(response, booleanCallback);
            }
        }, booleanCallback);
    }

    // Stores the new follow count on success and reports the status
    private void handleCountResult(JSONObject response, BooleanCallback booleanCallback) {
        if (booleanCallback != null) {
            boolean parseStatus = StatusParser.getInstance().parseStatus(response);
            if (parseStatus) {
                // optInt yields 0 when "count" is missing or not numeric, so a success reply
                // without a count sets the follow count to 0. A null callback skips this step
                // entirely.
                UserProfileManager.getInstance().setFollowCount(response.optInt("count"));
            }
            booleanCallback.onResult(null, parseStatus);
        }
    }

    /**
     * userId must not be null. The own id, compared ignoring case, selects users/mine/fans/, and
     * others select users/<id>/fans/. The reply is a JSON array parsed into a User list.
     */
    public void getFans(String userId, String readTag, final ResultCallback<List<User>> resultCallback) {
        StringBuilder url = new StringBuilder(ApiConfig.BASE_URL);
        if (userId.equalsIgnoreCase(UserProfileManager.getInstance().getCurrentProfile().userId)) {
            url.append("v1/");
            url.append("users/mine/fans/");
        } else {
            url.append("v1/");
            url.append("users/").append(userId);
            url.append("/fans/");
        }
        if (!TextUtils.isEmpty(readTag)) {
            url.append("?read_tag=").append(readTag);
        }
        getJsonArray(Method.GET, url.toString(), new Response.Listener<JSONArray>() {
            public void onResponse(JSONArray response) {
                if (resultCallback != null) {
                    resultCallback.onResult(null, UserApi.this.userParser.parseUsers(response));
                }
            }
        }, resultCallback);
    }

    /**
     * Mirrors getFans but reads the follow path, returning the users that the given user follows.
     */
    public void getFollowing(String userId, String readTag, final ResultCallback<List<User>> resultCallback) {
        StringBuilder url = new StringBuilder(ApiConfig.BASE_URL);
        if (userId.equalsIgnoreCase(UserProfileManager.getInstance().getCurrentProfile().userId)) {
            url.append("v1/");
            url.append("users/mine/follow/");
        } else {
            url.append("v1/");
            url.append("users/").append(userId);
            url.append("/follow/");
        }
        if (!TextUtils.isEmpty(readTag)) {
            url.append("?read_tag=").append(readTag);
        }
        getJsonArray(Method.GET, url.toString(), new Response.Listener<JSONArray>() {
            public void onResponse(JSONArray response) {
                if (resultCallback != null) {
                    resultCallback.onResult(null, UserApi.this.userParser.parseUsers(response));
                }
            }
        }, resultCallback);
    }
}
