/*
 * Singleton preference store, file "app-config", for app-wide UI flags. Each guide or frame flag
 * reads false until its mark method writes true, and nothing here clears a flag again; the main
 * tab index is only written. Writes use apply, so they are queued rather than finished when the
 * call returns.
 */
package com.milavia.video.config;

import com.syvano.app.AppContext;
import com.syvano.prefs.PreferenceStore;

/**
 * App-wide flags kept in preferences: the last main tab, whether the status tab's badge frame and
 * the first-use guides have been shown.
 */
public class AppConfig extends PreferenceStore {
    private static final String KEY_MAIN_TAB = "main_tab";
    private static final String KEY_STATUS_FRAME_SHOWN = "status_frame_shown";
    private static final String KEY_POST_GUIDE_SHOWN = "post_guide_shown";
    private static final String KEY_DETAIL_GUIDE_SHOWN = "detail_guide_shown";

    private static AppConfig instance;

    /**
     * Reads the context from AppContext, so getInstance must only be called after AppContext.init
     * has run.
     */
    private AppConfig() {
        super(AppContext.getContext(), "app-config");
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public void setMainTab(int index) {
        getPreferences().edit().putInt(KEY_MAIN_TAB, index).apply();
    }

    public boolean isStatusFrameShown() {
        return getPreferences().getBoolean(KEY_STATUS_FRAME_SHOWN, false);
    }

    public void markStatusFrameShown() {
        getPreferences().edit().putBoolean(KEY_STATUS_FRAME_SHOWN, true).apply();
    }

    public boolean isPostGuideShown() {
        return getPreferences().getBoolean(KEY_POST_GUIDE_SHOWN, false);
    }

    public void markPostGuideShown() {
        getPreferences().edit().putBoolean(KEY_POST_GUIDE_SHOWN, true).apply();
    }

    public boolean isDetailGuideShown() {
        return getPreferences().getBoolean(KEY_DETAIL_GUIDE_SHOWN, false);
    }

    public void markDetailGuideShown() {
        getPreferences().edit().putBoolean(KEY_DETAIL_GUIDE_SHOWN, true).apply();
    }
}
