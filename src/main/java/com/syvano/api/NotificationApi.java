/*
 * Reads the user's notifications, marks one as read and saves the notification type settings, all
 * under "v1/users/mine/notifications/". Reads are parsed by NotificationParser into a list of
 * MediaDetail, while the two writes report only the parsed status.
 */
package com.syvano.api;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.syvano.ApiClient;
import com.syvano.MediaDetail;
import com.syvano.callback2.BooleanCallback;
import com.syvano.callback2.ResultCallback;
import com.syvano.config.ApiConfig;
import com.syvano.json.NotificationParser;
import com.syvano.json.StatusParser;

import java.util.List;

import org.json.JSONObject;

public class NotificationApi extends ApiClient {

    public void fetchNotifications(ResultCallback<List<MediaDetail>> callback) {
        // Empty strings leave out both query parameters, so this requests the bare notifications
        // URL.
        fetchNotificationsPage("", "", callback);
    }

    public void markNotificationRead(String notificationId, String readType,
                                     final BooleanCallback callback) {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        sb.append("v1/users/mine/notifications/");
        JSONObject jsonParameter = new JSONObject();
        putJsonValue(jsonParameter, "notification_id", notificationId);
        // Posts to the same URL the list is read from, with the id and the type in the JSON body.
        putJsonValue(jsonParameter, "type", readType);

        postJson(Method.POST, sb.toString(), jsonParameter, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, StatusParser.getInstance().parseStatus(response));
                }
            }
        }, callback);
    }

    public void fetchNotificationsPage(String readTag, String beat,
                                       final ResultCallback<List<MediaDetail>> callback) {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        sb.append("v1/users/mine/notifications/");

        if (!TextUtils.isEmpty(beat)) {
            sb.append("?action=").append(beat);
        }
        // read_tag is sent only for the "prev" action, which means action is already in the query
        // and the separator is "&": beat "prev" with tag "9" gives "?action=prev&read_tag=9". Any
        // other action ignores readTag.
        if (!TextUtils.isEmpty(readTag) && "prev".equalsIgnoreCase(beat)) {
            sb.append(TextUtils.isEmpty(beat) ? "?" : "&").append("read_tag=").append(readTag);
        }

        // The whole response object goes to the parser, not one member of it.
        getJson(Method.GET, sb.toString(), new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, NotificationParser.getInstance().parseNotifications(response));
                }
            }
        }, callback);
    }

    public void updateNotificationTypes(JSONObject types, final BooleanCallback callback) {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        sb.append("v1/users/mine/notifications/type/");
        JSONObject jsonParameter = new JSONObject();
        // The caller's object is nested whole under "notification_types" in the body.
        putJsonValue(jsonParameter, "notification_types", types);

        postJson(Method.POST, sb.toString(), jsonParameter, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, StatusParser.getInstance().parseStatus(response));
                }
            }
        }, callback);
    }

}
