/*
 * Maps user JSON objects to User models, one at a time or for a whole array, filling defaults for
 * missing fields.
 */
package com.syvano.json.parser;

import android.text.TextUtils;

import com.syvano.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserParser {

    /**
     * A null or empty array gives an immutable empty list; otherwise each slot yields one User,
     * blank for a non-object slot.
     */
    public List<User> parseUsers(JSONArray jsonArray) {
        List<User> models;
        if (jsonArray == null || jsonArray.length() == 0) {
            models = Collections.emptyList();
        } else {
            models = new ArrayList<>();
            if (jsonArray != null) {
                int len = jsonArray.length();
                for (int index = 0; index < len; index++) {
                    JSONObject jObject = jsonArray.optJSONObject(index);
                    models.add(parseUser(jObject));
                }
            }
        }
        return models;
    }

    public User parseUser(JSONObject jsonObject) {
        User user = new User();

        if (jsonObject != null) {
            user.userId = jsonObject.optString("id");
            user.name = jsonObject.optString("name");
            // The literal text "null" in any case becomes an empty name, e.g. "Null" becomes "";
            // any other name is kept.
            if (!TextUtils.isEmpty(user.name) && "null".equalsIgnoreCase(user.name)) {
                user.name = "";
            }
            user.avatarUrl = jsonObject.optString("avatar");
            user.signature = jsonObject.optString("announcement");
            user.oid = jsonObject.optString("oid");
            user.followed = jsonObject.optBoolean("followed");
            user.mustFollow = jsonObject.optBoolean("must_follow");
            user.accountType = jsonObject.optString("account_type");
            // Missing counts default to 0; followCount is read from the "post_count" key.
            user.fansCount = jsonObject.optInt("fans_count", 0);
            user.followCount = jsonObject.optInt("post_count", 0);
        }
        return user;
    }
}
