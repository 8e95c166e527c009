/*
 * Sends the per-feed actions (play, share, delete, favorite, download and report) to URLs built
 * from a Feed's id and, for most of them, its refreshId, and reports each outcome to a
 * BooleanCallback as the parsed status. Play, share and report share sendFeedRequest, while
 * delete, download and favorite build their own listeners. Only toggleFavorite writes back into
 * the Feed: it stores the fav_id the server returns so that a later removal can address it.
 */
package com.syvano.api;

import android.net.Uri;

import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.syvano.ApiClient;
import com.syvano.Feed;
import com.syvano.callback2.BooleanCallback;
import com.syvano.config.ApiConfig;
import com.syvano.json.StatusParser;

import org.json.JSONObject;

public class FeedActionApi extends ApiClient {

    /**
     * The verb is passed through, so this one helper serves any method; callers pass a null
     * parameter when everything is in the URL.
     */
    private void sendFeedRequest(String url, int method, JSONObject parameter,
                                 final BooleanCallback callback) {
        postJson(method, url, parameter, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, StatusParser.getInstance().parseStatus(response));
                }
            }
        }, callback);
    }

    public void recordPlay(Feed feed, BooleanCallback callback) {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        // The list's refresh_id is URL-encoded like any query value.
        sb.append("v1/feeds/").append(feed.id).append("/play/")
                .append("?refresh_id=").append(Uri.encode(feed.refreshId));
        sendFeedRequest(sb.toString(), Method.POST, null, callback);

    }

    public void shareFeed(Feed feed, String sharePlatform, BooleanCallback callback) {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        // Only refresh_id is encoded, and sharePlatform is appended as given, giving for example
        // ".../share/?platform=x&refresh_id=r".
        sb.append("v1/feeds/").append(feed.id).append("/share/").append("?platform=")
                .append(sharePlatform).append("&refresh_id=").append(Uri.encode(feed.refreshId));

        sendFeedRequest(sb.toString(), Method.POST, null, callback);
    }

    public void deleteFeed(Feed feed, final BooleanCallback callback) {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        sb.append("v1/feeds/").append(feed.id).append("/");
        // Unlike the other actions here, delete sends no refresh_id, only the feed id in the path.
        getJson(Method.DELETE, sb.toString(), new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, StatusParser.getInstance().parseStatus(response));
                }
            }
        }, callback);
    }

    public void toggleFavorite(final Feed feed, String action, final BooleanCallback callback) {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        sb.append("v2/users/mine/favorites/");
        // The verb comes from feed.favorited, which this method does not change, so the caller
        // must flip it for the next call to choose the other verb. POST puts feed_id in the body
        // at ".../favorites/?refresh_id=r"; DELETE names the favorite in the path, as
        // ".../favorites/<favId>/?refresh_id=r".
        int method = feed.favorited ? Method.DELETE : Method.POST;
        JSONObject parameter = null;
        if (method == Method.POST) {
            parameter = new JSONObject();
            putJsonValue(parameter, "feed_id", feed.id);
        } else {
            // favId is set from an earlier successful response.
            sb.append(feed.favId).append("/");
        }
        sb.append("?refresh_id=").append(Uri.encode(feed.refreshId));

        postJson(method, sb.toString(), parameter, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    boolean status = StatusParser.getInstance().parseStatus(response);
                    if (status) {
                        // On success, for either verb, favId is replaced by the response's fav_id,
                        // or by "" when that member is absent, before the callback runs.
                        feed.favId = response.optString("fav_id", "");
                    }
                    callback.onResult(null, status);
                }
            }
        }, callback);
    }

    public void recordDownload(Feed feed, final BooleanCallback callback) {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        sb.append("v1/feeds/").append(feed.id).append("/download/")
                .append("?refresh_id=").append(Uri.encode(feed.refreshId));

        // Goes through getJson with POST and no body, with refresh_id in the query as for play.
        getJson(Method.POST, sb.toString(), new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, StatusParser.getInstance().parseStatus(response));
                }
            }
        }, callback);
    }

    public void reportFeed(Feed feed, String reason, BooleanCallback callback) {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        sb.append("v1/feeds/").append(feed.id).append("/report/").append("?refresh_id=")
                .append(Uri.encode(feed.refreshId));

        JSONObject jsonParameter = new JSONObject();
        putJsonValue(jsonParameter, "reason", reason);
        sendFeedRequest(sb.toString(), Method.POST, jsonParameter, callback);
    }

}
