/*
 * Wraps one private SharedPreferences file, opened once by name in the constructor, with string
 * getters and setters. Subclasses and callers can reach the raw file through getPreferences.
 */
package com.syvano.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the classes that keep their values in one named SharedPreferences file.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    public PreferenceStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but the new value can be read back at once from
        // this same object.
        preferences.edit().putString(key, value).apply();
    }
}
