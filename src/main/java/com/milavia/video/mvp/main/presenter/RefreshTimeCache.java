package com.milavia.video.mvp.main.presenter;

import android.content.Context;

import com.syvano.prefs.PreferenceStore;

public class RefreshTimeCache extends PreferenceStore {

    public RefreshTimeCache(Context context) {
        super(context, "RefreshWatchDog");
    }

    public void recordRefresh(final String tabName) {
        getPreferences().edit().putLong(tabName, System.currentTimeMillis()).apply();
    }

    public boolean isRefreshDue(final String tabName){
        long lastRefreshTime = getPreferences().getLong(tabName, System.currentTimeMillis());
        return System.currentTimeMillis() - lastRefreshTime >= 10 * 60 * 1000;
    }

}
