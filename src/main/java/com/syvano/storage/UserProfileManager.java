/*
 * Singleton store for the signed-in user's profile, kept as JSON in the "user_profile"
 * preferences. Two profiles live side by side, one of SMS type and one not, each as a parsed
 * Profile plus the JSONObject it came from; the constructor loads both from the "sms" and
 * "android" keys. getCurrentProfile picks which one the getters and field setters act on, and
 * setters change that Profile object and write its updated JSON back under the profile's key. The
 * advertising id is cached in a static field and in preferences.
 */
package com.syvano.storage;

import android.text.TextUtils;
import android.util.Log;

import com.milavia.video.utils.DeviceInfo;
import com.syvano.Profile;
import com.syvano.app.AppContext;
import com.syvano.json.profile.ProfileParser;
import com.syvano.prefs.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileManager extends PreferenceStore {
    private UserProfileManager() {
        super(AppContext.getContext(), "user_profile");
        load();
    }

    private static final UserProfileManager instance = new UserProfileManager();

    public static UserProfileManager getInstance() {
        return instance;
    }

    private static final Profile emptyProfile = new Profile();

    Profile smsProfile;

    JSONObject smsJson;

    Profile androidProfile;

    JSONObject androidJson;

    private static String advertisingId = "";

    public static String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * Chooses the JSON by the profile's type rather than by object identity; with no cached JSON
     * for that type nothing is saved, though the caller has already changed the Profile field.
     */
    private void saveField(Profile profile, String key, Object value) {
        JSONObject json = profile.isSmsType() ? this.smsJson : this.androidJson;
        if (json == null) {
            return;
        }
        try {
            json.put(key, value);
            putString(profile.key, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored string that is not valid JSON leaves that pair at its previous value (null on
     * construction), while the other pair still loads.
     */
    private void load() {
        try {
            smsJson = new JSONObject(getString("sms", "{}"));
            smsProfile = ProfileParser.getInstance().parse(smsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            androidJson = new JSONObject(getString("android", "{}"));
            androidProfile = ProfileParser.getInstance().parse(androidJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Profile updateProfile(JSONObject json) {
        Profile profile = ProfileParser.getInstance().parse(json);
        // A profile lacking required fields is returned to the caller but neither cached nor
        // stored; its type decides which slot it replaces.
        if (json != null && profile.hasRequiredFields()) {
            if (profile.isSmsType()) {
                this.smsProfile = profile;
                this.smsJson = json;
            } else {
                this.androidProfile = profile;
                this.androidJson = json;
            }
            putString(profile.key, json.toString());
        }
        return profile;
    }

    public void setLanguage(String language) {
        putString("lan", language);
    }

    /**
     * The SMS profile wins over the Android one; when neither has a token, the one shared
     * empty Profile is returned, so setters then write into that shared object.
     */
    public Profile getCurrentProfile() {
        if (smsProfile != null && smsProfile.hasToken()) {
            return smsProfile;
        }
        if (androidProfile != null && androidProfile.hasToken()) {
            return androidProfile;
        }
        return emptyProfile;
    }

    public String getToken() {
        return getCurrentProfile().token;
    }

    public String getUserId() {
        return getCurrentProfile().bio;
    }

    public boolean isLoggedIn() {
        return getCurrentProfile().hasToken();
    }

    /**
     * Unlike isLoggedIn, ignores the Android profile.
     */
    public boolean isSmsLoggedIn() {
        return smsProfile != null && smsProfile.hasToken();
    }

    public String getLanguage() {
        return getString("lan", "");
    }

    /**
     * Writes the avatar into the cached smsJson/androidJson, as saveField does, so a later field
     * save keeps it.
     */
    public void setAvatar(String avatarPath) {
        if (!TextUtils.isEmpty(avatarPath)) {
            Profile profile = getCurrentProfile();
            try {
                profile.avatar = avatarPath;
                JSONObject json = profile.isSmsType() ? this.smsJson : this.androidJson;
                if (json != null) {
                    json.put("avatar", avatarPath);
                    putString(profile.key, json.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like the count setters, writes into whichever profile is current, which is the shared empty
     * one when neither profile has a token.
     */
    public void setFirstLogin(boolean isFirst) {
        Profile profile = getCurrentProfile();
        profile.firstLogin = isFirst;
        saveField(profile, "first_login", isFirst);
    }

    public void setFollowCount(int followCount) {
        // Negative counts are clamped to 0, so -3 is stored as 0.
        int v = Math.max(0, followCount);
        Profile profile = getCurrentProfile();
        profile.followCount = v;
        saveField(profile, "follow_count", Integer.valueOf(v));
    }

    public void setPostCount(int postCount) {
        int v = Math.max(0, postCount);
        Profile profile = getCurrentProfile();
        profile.postCount = v;
        saveField(profile, "post_count", v);
    }

    public void setFavCount(int favCount) {
        int v = Math.max(0, favCount);
        Profile profile = getCurrentProfile();
        profile.favCount = v;
        saveField(profile, "fav_count", v);
    }

    public void setFansCount(int fansCount) {
        int v = Math.max(0, fansCount);
        Profile profile = getCurrentProfile();
        profile.fansCount = v;
        saveField(profile, "fans_count", v);
    }

    /**
     * Reads the cached id first and asks DeviceInfo only when it is empty; an empty result is not
     * stored, so the lookup is tried again on the next call.
     */
    public void loadAdvertisingId() {
        advertisingId = getPreferences().getString("adverting_id", "");
        if (TextUtils.isEmpty(advertisingId)) {
            advertisingId = DeviceInfo.getAdvertisingId(AppContext.getContext());
            if (!TextUtils.isEmpty(advertisingId)) {
                getPreferences()
                        .edit()
                        .putString("adverting_id", advertisingId)
                        .apply();
            }
        }
        Log.e("", "### adverting_id : " + advertisingId);
    }

    /**
     * Resets the stored and cached SMS JSON to an empty object and drops the SMS profile, so
     * getCurrentProfile next considers only the Android profile.
     */
    public void clearSms() {
        putString("sms", "{}");
        try {
            smsJson = new JSONObject("{}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        smsProfile = null;
    }
}
