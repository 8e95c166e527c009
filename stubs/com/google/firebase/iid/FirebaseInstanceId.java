// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId); the served Firebase needs Google's
// servers. The token is made on the device (random) and kept in the app's SharedPreferences, so it stays the same.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * Device-made instance token. The application context is set by FirebaseInitProvider at start-up.
 */
public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static Context appContext;
    private static FirebaseInstanceId instance;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Firebase throws IllegalStateException here without an initialized default app; this stub
     * always returns one.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The stored token, created on first call; null while no context is known yet. */
    public synchronized String getToken() {
        if (appContext == null) {
            return null;
        }
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
