package com.milavia.video.config;

import com.syvano.app.AppContext;
import com.syvano.prefs.PreferenceStore;

/**
 * First-use guides the user has already seen, kept in preferences.
 */
public class UserGuideConfig extends PreferenceStore {
    /**
     * Renaming this key loses the stored flag, which then reads false.
     */
    private static final String KEY_NEW_LOCAL_VIDEO = "new_local_video_guide_shown";

    private static UserGuideConfig instance;

    private UserGuideConfig() {
        super(AppContext.getContext(), "user-guide-config");
    }

    /**
     * Reads AppContext.getContext(), so AppContext.init must already have run.
     */
    public static synchronized UserGuideConfig getInstance() {
        if (instance == null) {
            instance = new UserGuideConfig();
        }
        return instance;
    }

    /**
     * True once the local video guide has been shown.
     */
    public boolean isNewLocalVideo() {
        return getPreferences().getBoolean(KEY_NEW_LOCAL_VIDEO, false);
    }

    public void markNewLocalVideo() {
        getPreferences().edit().putBoolean(KEY_NEW_LOCAL_VIDEO, true).apply();
    }
}
