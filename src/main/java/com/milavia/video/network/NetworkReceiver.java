/*
 * Listens for connectivity broadcasts after register is called and keeps the latest network type
 * name in lower case. On each broadcast it refreshes that name and resets the shared device
 * network info, then calls the subclass hook. register and unregister must be paired on the same
 * context.
 */
package com.milavia.video.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.milavia.video.utils.DeviceInfo;

/**
 * 网络变化监听
 */
public abstract class NetworkReceiver {


    protected Context context;

    protected ConnectivityManager connectivityManager;

    protected String networkType = "mobile";

    public NetworkReceiver(Context context) {
        this.context = context;
    }


    protected abstract void onConnectivityChanged(Context context, Intent intent);

    public String getNetworkType() {
        // Returns an empty string when no active network is available. Only when the context is
        // null does it fall back to the stored field, which starts as "mobile".
        String networkType = "";

        if (context == null) {
            networkType = this.networkType;

        } else {
            if (connectivityManager == null) {
                // The connectivity service is looked up on first use and kept for later calls.
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isAvailable()) {
                networkType = activeNetwork.getTypeName().toLowerCase();
            }
        }

        return networkType;
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // The type and device info are refreshed before the hook runs, so subclasses see
                // the current values.
                networkType = getNetworkType();
                DeviceInfo.resetNetworkInfo();
                onConnectivityChanged(context, intent);
            }
        }
    };

    public void register() {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        networkType = getNetworkType();
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }

    public boolean isNetworkUsable() {
        return DeviceInfo.isNetworkConnected(context);
    }
}
