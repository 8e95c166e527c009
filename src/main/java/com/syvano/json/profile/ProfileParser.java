/*
 * Turns a profile JSON object into a Profile. Each field is read with the JSON opt getters, so a
 * missing key yields an empty string, false or 0 instead of an exception. A null object gives a
 * fresh, unfilled Profile, and getInstance hands out one shared parser.
 */
package com.syvano.json.profile;

import com.syvano.Profile;

import org.json.JSONObject;

/**
 * Reads a profile from the login and profile responses (see Profile for the field meanings).
 */
public class ProfileParser {

    private static final ProfileParser instance = new ProfileParser();

    public static ProfileParser getInstance() {
        return instance;
    }

    public Profile parse(JSONObject json) {
        Profile profile = new Profile();
        if (json == null) {
            return profile;
        }
        // Only the exact value "sms" keeps that key; any other or missing account_type, such as ""
        // or "email", becomes "android".
        profile.key = "sms".equals(json.optString("account_type")) ? "sms" : "android";
        profile.token = json.optString("token");
        profile.id = json.optString("id");
        profile.userId = profile.id;
        profile.bio = profile.id;
        profile.name = json.optString("name");
        profile.gender = json.optString("gender");
        profile.avatar = json.optString("avatar");
        profile.lang = json.optString("lang");
        profile.firstLogin = json.optBoolean("first_login");
        profile.followCount = json.optInt("follow_count");
        profile.postCount = json.optInt("post_count");
        profile.favCount = json.optInt("fav_count");
        profile.fansCount = json.optInt("fans_count");
        return profile;
    }
}
