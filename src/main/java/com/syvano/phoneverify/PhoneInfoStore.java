/*
 * Keeps the last phone number, area code and area spinner position in the private "phone_info"
 * SharedPreferences, through one lazily created shared instance. setContext must run before any
 * other call. Until then every save is silently skipped and every getter returns "" or 0. Writes
 * use apply, so they are queued and may land on disk after the call returns.
 */
package com.syvano.phoneverify;

import android.content.Context;
import android.content.SharedPreferences;

public class PhoneInfoStore {
    private static PhoneInfoStore instance = null;

    private PhoneInfoStore() {
    }

    /**
     * The null check runs a second time inside the lock, so two threads racing here still create
     * only one instance.
     */
    public static PhoneInfoStore getInstance() {
        if (instance == null) {
            synchronized (PhoneInfoStore.class) {
                if (instance == null) {
                    instance = new PhoneInfoStore();
                }
            }
        }
        return instance;
    }

    Context context;

    public void setContext(Context ctx) {
        context = ctx;
    }

    public void saveAreaIndex(int index) {
        SharedPreferences config = getPrefs();
        if (config != null) {
            config.edit().putInt("num_area_index", index).apply();
        }
    }

    public void saveArea(String areaCode) {
        SharedPreferences config = getPrefs();
        if (config != null) {
            config.edit().putString("num_area", areaCode).apply();
        }
    }

    /**
     * Returns null while no context is set. Every save and get checks for null, so the store works
     * without a context but keeps nothing.
     */
    protected SharedPreferences getPrefs(){
        return (context == null ? null : context.getSharedPreferences("phone_info", Context.MODE_PRIVATE));
    }

    public void savePhoneNumber(String phone) {
        SharedPreferences config = getPrefs();
        if (config != null) {
            config.edit().putString("phone_num", phone).apply();
        }
    }

    public String getArea() {
        SharedPreferences config = getPrefs();
        // Returns "" when no area was saved yet, the same value it gives without a context.
        return config != null ? config.getString("num_area", "") : "";
    }

    public int getAreaIndex() {
        SharedPreferences config = getPrefs();
        // Returns 0 when nothing is saved, so the spinner falls back to its first entry.
        return config != null ? config.getInt("num_area_index", 0) : 0;
    }

    public String getPhoneNumber() {
        SharedPreferences config = getPrefs();
        return config != null ? config.getString("phone_num", "") : "";
    }
}
