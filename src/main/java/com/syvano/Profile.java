package com.syvano;

import android.text.TextUtils;

/**
 * The signed-in account as the server returned it, kept under key "sms" (phone login) or
 * "android" (device account). token is the auth token; id, userId and bio hold the server user id.
 */
public class Profile {

    public String key = "android";
    public String token = "";
    public String id = "";
    public String userId = "";
    public String bio = "";
    public String name = "";
    public String gender = "";
    public String avatar = "";
    public String lang = "";
    public boolean firstLogin;
    public int followCount;
    public int postCount;
    public int favCount;
    public int fansCount;

    /**
     * Any key other than "sms", including a null key, counts as a device account.
     */
    public boolean isSmsType() {
        return "sms".equals(key);
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(token);
    }

    public boolean hasRequiredFields() {
        // Needs both token and userId; id and bio are not checked.
        return hasToken() && !TextUtils.isEmpty(userId);
    }

    /**
     * Copies field by field. A field added to Profile must be added here too, or copies lose it.
     */
    public Profile copyProfile() {
        Profile copy = new Profile();
        copy.key = key;
        copy.token = token;
        copy.id = id;
        copy.userId = userId;
        copy.bio = bio;
        copy.name = name;
        copy.gender = gender;
        copy.avatar = avatar;
        copy.lang = lang;
        copy.firstLogin = firstLogin;
        copy.followCount = followCount;
        copy.postCount = postCount;
        copy.favCount = favCount;
        copy.fansCount = fansCount;
        return copy;
    }
}
