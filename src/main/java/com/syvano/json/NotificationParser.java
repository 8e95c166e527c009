/*
 * Turns notification JSON into MediaDetail objects through one shared instance: parseNotifications
 * walks the "notifications" array and hands each entry to parseNotification, which copies the flat
 * fields and passes the nested "user" object to the instance's UserParser.
 */
package com.syvano.json;

import com.syvano.MediaDetail;
import com.syvano.json.parser.UserParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationParser {

    private NotificationParser() {
    }

    private final static NotificationParser instance = new NotificationParser();
    private UserParser userParser = new UserParser();

    public static NotificationParser getInstance() {
        return instance;
    }

    /**
     * A null json still yields a MediaDetail with its fields left at their defaults, so a caller
     * always gets an object back.
     */
    public MediaDetail parseNotification(JSONObject json) {
        MediaDetail model = new MediaDetail();
        if (json != null) {
            model.id = json.optString("id");
            model.title = json.optString("title");
            model.type = json.optString("type");
            model.status = json.optInt("status");
            model.url = json.optString("url");
            model.thumbnail = json.optString("thumb_noti");
            model.feedId = json.optString("feed_id");
            model.feedType = json.optString("feed_type");
            model.user = userParser.parseUser(json.optJSONObject("user"));
        }
        return model;
    }

    /**
     * A null argument gives an immutable empty list and a missing "notifications" key gives an
     * empty ArrayList; a non-object slot still adds a blank model, so three slots always give
     * three models.
     */
    public List<MediaDetail> parseNotifications(JSONObject jsonObject) {
        List<MediaDetail> models;
        if (jsonObject == null) {
            models = Collections.emptyList();
        } else {
            models = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("notifications");
            if (jsonArray != null) {
                int len = jsonArray.length();
                for (int index = 0; index < len; index++) {
                    JSONObject jObject = jsonArray.optJSONObject(index);
                    models.add(parseNotification(jObject));
                }
            }
        }
        return models;
    }
}
