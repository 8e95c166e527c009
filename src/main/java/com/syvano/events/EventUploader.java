/*
 * Sends event batches as JSON POST requests through a Volley queue. upload groups events by
 * category; each batch is posted to baseUrl plus the category path plus a query string. That query
 * string is device parameters built once at construction, followed by did, lang and uid read on
 * every request. A failed batch is retried every 5 seconds until retryCount exceeds 2, then
 * dropped without persisting. Success passes the events to the callback. When the uploader is not
 * ready, events are saved to EventStore instead.
 */
package com.syvano.events;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syvano.ValueItem;
import com.syvano.callback2.BooleanCallback;
import com.syvano.storage.UserProfileManager;
import com.syvano.events.store.EventStore;
import com.milavia.video.utils.DeviceInfo;
import com.milavia.video.utils.ListUtils;
import com.belvalin.net.RequestQueueProvider;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

class EventUploader {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private RequestQueue requestQueue;
    private String baseUrl = "";
    /**
     * Built once in the constructor, so values such as the network type stay as they were at
     * construction.
     */
    private String commonParams = "";

    EventUploader(Context context, String baseUrl) {
        this.baseUrl = baseUrl;
        this.requestQueue = createRequestQueue(context);
        commonParams = buildQuery(context);
    }

    /**
     * With a context, this builds a dedicated queue with 2 network threads and a disk cache under
     * cacheDir/volley. Without a context, or if construction throws, it falls back to the shared
     * provider queue.
     */
    private static RequestQueue createRequestQueue(Context context) {
        RequestQueue queue = null;
        try {
            if (context == null) {
                queue = RequestQueueProvider.getInstance().getRequestQueue();
            } else {
                File cacheDir = new File(context.getCacheDir(), "volley");
                queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()), 2);
                queue.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            //ignore
        }
        if (queue == null) {
            queue = RequestQueueProvider.getInstance().getRequestQueue();
        }

        return queue;
    }

    /**
     * Example: commonParams "?size=5.00&…" with path "logs/" gives baseUrl +
     * "logs/?size=5.00&…&did=KEY&lang=…&uid=…". The appended values are not URL-encoded here.
     */
    private String buildUrl(String path, String commonParams) {
        StringBuilder url = new StringBuilder(commonParams);
        url.append("&did=").append(EventManager.getInstance().getApiKey());
        url.append("&lang=").append(UserProfileManager.getInstance().getLanguage());
        url.append("&uid=").append(UserProfileManager.getInstance().getCurrentProfile().userId);
        return baseUrl + path + url.toString();
    }

    private static JSONObject buildPayload(EventBatch batch) {
        // The request body has the shape {"data":[event payloads…]}.
        JSONObject payload = new JSONObject();
        try {
            payload.put("data", batch.toJson());

        } catch (Exception ex) {
            ex.printStackTrace();
            //ignore;
        }
        return payload;
    }


    private void uploadBatch(final EventBatch batch, final EventBatchCallback callback) {
        // A null batch, an exhausted batch or a batch with no events is silently ignored. This is
        // also how the retry chain ends.
        if (batch != null && !batch.isRetryExhausted() && !ListUtils.isEmpty(batch.events)) {
            String url = buildUrl(batch.path, commonParams);
            final JSONObject payload = buildPayload(batch);
            post(url, payload, new BooleanCallback() {
                @Override
                public void onResult(ValueItem error, Boolean uploaded) {
                    // Any successful response counts as uploaded regardless of its body. Every
                    // other outcome goes to scheduleRetry.
                    if (uploaded != null && uploaded) {
                        if (callback != null) {
                            callback.onBatchUploaded(batch.events);
                        }
                    } else if (error != null || uploaded == null || !uploaded) {
                        scheduleRetry(batch, callback);
                    }
                }
            });
        }
    }

    private void post(String url, JSONObject payload, BooleanCallback callback) {
        UploadErrorListener errorListener = new UploadErrorListener();
        postRequest(url, payload, callback, errorListener);
    }

    private void postRequest(String url, JSONObject payload, final BooleanCallback callback, UploadErrorListener errorListener) {
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(com.android.volley.Request.Method.POST, url, payload, new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (callback != null) {
                            callback.onResult(null, true);
                        }
                    }
                }, errorListener);
        // Keeps each POST out of Volley's response cache.
        jsonObjectRequest.setShouldCache(false);
        // no automatic retries; failed batches are retried by scheduleRetry
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1.0f));
        // The listener holds the request, payload and callback, but onErrorResponse reads only the
        // callback.
        errorListener.request = jsonObjectRequest;
        errorListener.payload = payload;
        errorListener.callback = callback;
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Reports any Volley error as a failure with code -1 and the error message, which sends the
     * batch to scheduleRetry.
     */
    class UploadErrorListener implements Response.ErrorListener {

        public Request request;
        public JSONObject payload;
        public BooleanCallback callback;

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (callback != null) {
                callback.onResult(ValueItem.create(-1, volleyError.getMessage()), false);
            }
        }
    }

    private static String getResolution(Context context) {
        // Height comes first, so a portrait phone reports something like "1920*1080".
        return context.getResources().getDisplayMetrics().heightPixels + "*" + context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The count rises inside the delayed runnable. Timeline: first attempt at count 0, retries
     * about 5 s and 10 s later at counts 1 and 2. A further failure schedules one more run at
     * count 3, which uploadBatch ignores.
     */
    private void scheduleRetry(final EventBatch batch, final EventBatchCallback callback) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                batch.retryCount++;
                uploadBatch(batch, callback);
            }
        }, 5000);
    }

    private static String buildQuery(Context context) {
        StringBuilder s = new StringBuilder();
        // Starts with "?" so that buildUrl can append its own parameters with "&".
        s.append("?");

        String size = "4.67";
        // String.format uses the default locale. Where the decimal separator is a comma, "5,00"
        // fails Float.valueOf and the 4.67 default is kept.
        String sizeParam = String.format("%.2f", DeviceInfo.getScreenDiagonalInches(context));
        try {
            Float.valueOf(sizeParam);
            size = sizeParam;
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        s.append("size=").append(size); //屏幕尺寸

        s.append("&resolution=").append(getResolution(context)); //分辨率
        // If an encoding step throws, the remaining parameters in this block are skipped, but the
        // ones after it are still appended.
        try {
            s.append("&model=").append(URLEncoder.encode(android.os.Build.MODEL, "utf-8")); //设备型号
            TimeZone tz = TimeZone.getDefault();
            String zoneName = tz.getDisplayName(false, TimeZone.SHORT);
            s.append("&timezone=").append(URLEncoder.encode(zoneName, "utf-8"));//时区
            s.append("&android_id=").append(DeviceInfo.getAndroidId(context)); //android id
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        s.append("&os=").append("android"); //手机系统
        s.append("&os_v=").append(Build.VERSION.SDK_INT); //安卓版本
        s.append("&app_v=").append(DeviceInfo.getVersionName(context)); //APP版本
        s.append("&mac=").append(DeviceInfo.getMacAddress(context));
        s.append("&imei=").append(DeviceInfo.getImei(context));
        s.append("&pkg=").append(context.getPackageName());
        s.append("&aid=").append(UserProfileManager.getAdvertisingId());
        s.append("&ntype=").append(DeviceInfo.getNetworkType(context));
        s.append("&u_type=").append(UserProfileManager.getInstance().isSmsLoggedIn() ? "sms" : "android");


        return s.toString();
    }


    public void upload(List<Event> events, EventBatchCallback callback) {

        // Not ready means the queue is missing or EventManager's uploader has no baseUrl. In that
        // case the events are persisted for a later syncStore.
        if (this.requestQueue == null || !EventManager.getInstance().isReady()) {
            EventStore.save(events);
            return;
        }

        EventGrouper grouper = new EventGrouper(events);
        List<EventBatch> batches = grouper.buildBatches();
        for (EventBatch batch : batches) {
            uploadBatch(batch, callback);
        }
    }

    public boolean isReady() {
        // Ready needs both a non-empty baseUrl and a request queue.
        return !TextUtils.isEmpty(baseUrl) && requestQueue != null;
    }


}
