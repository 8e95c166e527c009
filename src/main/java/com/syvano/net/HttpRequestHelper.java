/*
 * Prepares Volley requests and puts them on a queue. send sets a retry policy and merges shared
 * parameters from buildCommonParams into the request's params. It then disables caching, copies
 * those params into the URL query for GET, DELETE, POST and PUT, adds an Authorization header
 * unless told not to, and enqueues the request. Shared parameters live in one static map: fixed
 * values are filled on first use, and per-request values are rewritten on every call. A single
 * instance is created lazily through getInstance.
 */
package com.syvano.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.milavia.video.utils.DeviceInfo;
import com.milavia.video.utils.PermissionHelper;
import com.syvano.app.AppContext;
import com.syvano.channel.ChannelInfo;
import com.syvano.device.DeviceInfoCache;
import com.syvano.storage.UserProfileManager;
import com.syvano.util.BrandHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * request builder
 */
public class HttpRequestHelper implements RequestDispatcher {
    private static HttpRequestHelper instance = null;
    protected static Map<String, String> commonParams = new HashMap<>();

    public static HttpRequestHelper getInstance() {
        if (instance == null) {
            synchronized (HttpRequestHelper.class) {
                if (instance == null) instance = new HttpRequestHelper();
            }
        }
        return instance;
    }

    private void applyRetryPolicy(Request<?> r) {
        String url = r.getUrl();
        // Uploads get 90 s and no retry; every other request gets 15 s with one retry and a
        // backoff multiplier of 1.0.
        if (!TextUtils.isEmpty(url) && url.contains("file/upload/")) {
            r.setRetryPolicy(new DefaultRetryPolicy(90 * 1000, 0, 1.0f));
        } else {
            r.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1.0f));
        }
    }

    private void addAuthHeader(Request<?> r, String cusToken) {
        // A customized token wins over the stored one; with neither, no header is added. Assumes
        // the request is an ApiRequest.
        String token = TextUtils.isEmpty(cusToken) ? getAuthToken() : cusToken;
        if (TextUtils.isEmpty(token)) return;
        ((ApiRequest) r).addHeader("Authorization", "HIN " + token);
    }

    private void addCommonParams(Request<?> r) {
        try {
            ((ApiRequest) r).getParams().putAll(buildCommonParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void appendParamsToUrl(Request<?> r) {
        String origUrl = r.getUrl();
        StringBuilder builder = new StringBuilder(origUrl);
        String connectStr = origUrl.contains("?") ? "&" : "?";
        builder.append(connectStr);
        try {
            builder.append(buildQuery(((ApiRequest) r).getParams()));
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
        // getUrl() returns the redirect URL once set, so this replaces the URL that is sent.
        r.setRedirectUrl(builder.toString());
    }

    /**
     * Joins key=value pairs with & and drops the final &, and an empty map gives an empty string.
     * Values go in as given; device, timezone and operator are URL-encoded in buildCommonParams.
     */
    public String buildQuery(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (String key : params.keySet()) {
            builder.append(key).append("=").append(params.get(key)).append("&");
        }
        if (builder.toString().endsWith("&")) {
            builder.delete(builder.length() - 1, builder.length());
        }
        return builder.toString();
    }

    protected void enqueue(Request<?> r, RequestQueue queue) {
        if (r != null && queue != null) {
            queue.add(r);
        }
    }

    @Override
    public void send(Request<?> r, RequestQueue queue, boolean withoutToken, String customizedToken) {
        applyRetryPolicy(r);
        addCommonParams(r);
        r.setShouldCache(false);
        int method = r.getMethod();
        if (method == Request.Method.GET || method == Request.Method.DELETE
                || method == Request.Method.POST || method == Request.Method.PUT) {
            appendParamsToUrl(r);
        }
        // withoutToken skips the header entirely, even when customizedToken is set.
        if(!withoutToken) addAuthHeader(r, customizedToken);
        enqueue(r, queue);
    }

    public Map<String, String> buildCommonParams() {
        Context ctx = AppContext.getContext();
        // The static map gets its fixed values only while it is empty; after that only the keys
        // below are refreshed. If a call in the try throws, the later keys there stay missing.
        // os_v still makes the map non-empty, so those keys are not tried again.
        if (commonParams.size() == 0) {
            commonParams.put("os", "android");
            commonParams.put("version", DeviceInfo.getVersionName(ctx));
            commonParams.put("vcode", DeviceInfo.getVersionCode(ctx));
            commonParams.put("pkg", ctx.getPackageName());
            commonParams.put("mac", DeviceInfoCache.getMacAddress());
            commonParams.put("android_id", DeviceInfoCache.getAndroidId());
            commonParams.put("channel", ChannelInfo.getInstance().channel);
            try {
                commonParams.put("brand", BrandHelper.getInstance().getBrand());
                commonParams.put("device", URLEncoder.encode(Build.MODEL, "utf-8"));
                String timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
                commonParams.put("timezone", URLEncoder.encode(timeZone, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            commonParams.put("os_v", String.valueOf(Build.VERSION.SDK_INT));
        }
        // Values that can change between requests are rewritten on each call.
        commonParams.put("did", UserProfileManager.getInstance().getUserId());
        commonParams.put("ntype", DeviceInfo.getNetworkType(ctx));
        commonParams.put("aid", UserProfileManager.getAdvertisingId());
        String operatorName = DeviceInfo.getOperatorName(ctx);
        // A missing operator name becomes unknown before encoding.
        operatorName = TextUtils.isEmpty(operatorName) ? "unknown" : operatorName;
        try {
            commonParams.put("lang", UserProfileManager.getInstance().getLanguage());
            commonParams.put("operator", URLEncoder.encode(operatorName, "utf-8"));
            // imei and imsi are added only with phone permission; once added, they stay in the
            // shared map on later calls.
            if (PermissionHelper.hasPhonePermission(ctx)) {
                commonParams.put("imei", DeviceInfoCache.getImei());
                commonParams.put("imsi", DeviceInfoCache.getImsi());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the shared static map itself, the same object on every call.
        return commonParams;
    }

    @Override
    public String getAuthToken() {
        return UserProfileManager.getInstance().getToken();
    }
}
