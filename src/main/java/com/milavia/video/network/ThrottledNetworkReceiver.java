/*
 * Calls the event manager's flush on a connectivity change when the network is usable and more
 * than 3 seconds have passed since the last flush. lastRefresh starts at 0, so the first usable
 * change always flushes.
 */
package com.milavia.video.network;

import android.content.Context;
import android.content.Intent;

import com.syvano.events.EventManager;

public class ThrottledNetworkReceiver extends NetworkReceiver {
    private long lastRefresh;
    
    public ThrottledNetworkReceiver(Context context) {
        super(context);
    }

    @Override
    protected void onConnectivityChanged(Context context, Intent intent) {
        boolean timeElapsed = System.currentTimeMillis() - lastRefresh > 3000;
        if (isNetworkUsable() && timeElapsed) {
            EventManager.getInstance().flush();
            lastRefresh = System.currentTimeMillis();
        }
    }
}
