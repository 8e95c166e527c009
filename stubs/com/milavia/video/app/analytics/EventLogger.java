// Stand-in for the third-party analytics SDK client (the service behind AnalyticsRegistry.getApi()
// and AlaskaApp.getEventLogger()); it only writes the events to Logcat.
package com.milavia.video.app.analytics;

import android.os.Bundle;
import android.util.Log;

public class EventLogger {

    private static final String TAG = "Analytics";

    public void logEvent(String name) {
        Log.d(TAG, name);
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, name + " " + params);
    }

    public void track(String name) {
        Log.d(TAG, name);
    }
}
