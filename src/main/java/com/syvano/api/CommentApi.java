/*
 * Wraps a feed's comment endpoints: listing, adding, replying, deleting and reporting. Adding and
 * replying both POST to the same ".../comments/" URL through sendCommentRequest, and a reply
 * differs only by a reply_to field in the body; either one yields a parsed Comment or a failure
 * item. Listing parses the "comments" array, while delete and report hand the callback only the
 * parsed status. A null callback is allowed, because every listener checks it before use.
 */
package com.syvano.api;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.syvano.ApiClient;
import com.syvano.Comment;
import com.syvano.ValueItem;
import com.syvano.callback2.BooleanCallback;
import com.syvano.callback2.CommentListCallback;
import com.syvano.callback2.ResultCallback;
import com.syvano.config.ApiConfig;
import com.syvano.json.StatusParser;
import com.syvano.json.parser.CommentParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentApi extends ApiClient {

    /**
     * Shared by add and reply: the comment is delivered only when the status parses as true. A
     * false or missing status is reported to the callback as a failure.
     */
    private void sendCommentRequest(String url, int method, JSONObject parameter,
                                    final ResultCallback<Comment> callback) {
        postJson(method, url, parameter, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    // The status is kept as a Boolean, so a null from the parser is tested before
                    // it is unboxed.
                    Boolean status = StatusParser.getInstance().parseStatus(response);
                    if (status != null && status.booleanValue()) {
                        // The new comment is read from the "comment" member of the same response
                        // that carried the status.
                        JSONObject object = response.optJSONObject("comment");
                        callback.onResult(null, CommentParser.getInstance().parseComment(object));
                    } else {
                        // Failure shows as a non-null first argument with code -1 and a null
                        // Comment, so a caller tells success from failure by the first argument.
                        callback.onResult(ValueItem.create(-1, "failed"), null);
                    }
                }
            }
        }, callback);
    }

    /**
     * Sends a DELETE to the comment URL and reports only the status.
     */
    public void deleteComment(String feedId, String commentId, final BooleanCallback callback) {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        sb.append("v1/feeds/").append(feedId).append("/comments/").append(commentId)
                .append("/");

        getJson(Method.DELETE, sb.toString(), new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, StatusParser.getInstance().parseStatus(response));
                }
            }
        }, callback);
    }

    public void fetchComments(String feedId, String readTag, final CommentListCallback callback) {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        sb.append("v1/feeds/").append(feedId).append("/comments/");
        // Without a read tag the URL carries no query; a tag such as "abc" gives
        // ".../comments/?read_tag=abc", unencoded.
        if (!TextUtils.isEmpty(readTag)) {
            sb.append("?read_tag=").append(readTag);
        }
        getJson(Method.GET, sb.toString(), new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    // optJSONArray yields null when "comments" is absent or is not an array, and
                    // that null goes straight to parseComments.
                    JSONArray array = response.optJSONArray("comments");
                    callback.onResult(null, CommentParser.parseComments(array));
                }
            }
        }, callback);

    }

    public void addComment(String feedId, String content, final ResultCallback<Comment> callback) {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        sb.append("v1/feeds/").append(feedId).append("/comments/");

        JSONObject jsonParameter = new JSONObject();
        putJsonValue(jsonParameter, "content", content);
        // Same URL and helper as addReply, but this body holds only content, with no reply_to.
        sendCommentRequest(sb.toString(), Method.POST, jsonParameter, callback);
    }

    public void flagComment(String feedId, String commentId, String reason,
                            final BooleanCallback callback) {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        sb.append("v1/feeds/").append(feedId).append("/comments/").append(commentId)
                .append("/report/");

        JSONObject jsonParameter = new JSONObject();
        // The reason travels in the JSON body, and the URL path, ending in "/report/", names the
        // comment being reported.
        putJsonValue(jsonParameter, "reason", reason);
        postJson(Method.POST, sb.toString(), jsonParameter, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, StatusParser.getInstance().parseStatus(response));
                }
            }
        }, callback);
    }

    public void addReply(String feedId, String commentId, String content,
                         final ResultCallback<Comment> callback) {
        JSONObject jsonParameter = new JSONObject();
        putJsonValue(jsonParameter, "content", content);
        // reply_to carries the id of the comment being answered; the URL is the plain feed
        // comments URL, not one that names commentId.
        putJsonValue(jsonParameter, "reply_to", commentId);

        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        sb.append("v1/feeds/").append(feedId).append("/comments/");
        sendCommentRequest(sb.toString(), Method.POST, jsonParameter, callback);
    }

}
