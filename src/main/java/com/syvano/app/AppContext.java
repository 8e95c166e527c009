/*
 * Keeps a process-wide application Context set by init, which also loads the share apps for
 * ShareDialog; getContext returns null until init has run.
 */
package com.syvano.app;

import android.content.Context;

import com.syvano.dialog.ShareDialog;

public class AppContext {
    private static Context appContext;
    public static boolean initialized = false;
    public static boolean debug = false;

    public static Context getContext() {
        return appContext;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        ShareDialog.loadShareApps();
    }
}
