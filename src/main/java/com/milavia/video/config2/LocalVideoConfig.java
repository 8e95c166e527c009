package com.milavia.video.config2;

import android.content.Context;

import com.syvano.localvideo.LocalVideoFolder;
import com.syvano.prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The local video switch and the app folders videos are grouped into, kept in preferences. Each
 * app is "name=relative path,relative path" on its own line; the last app has no path and takes
 * every video no other folder holds.
 */
public class LocalVideoConfig extends PreferenceStore {
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_APPS = "apps";
    /**
     * Used only when no apps string is stored. Order matters, because the last entry is the
     * catch-all.
     */
    private static final String DEFAULT_APPS = "WhatsApp=WhatsApp/Media/WhatsApp Video\n"
            + "Camera=DCIM/Camera\n"
            + "Download=Download\n"
            + "Others=";

    private static LocalVideoConfig instance;

    private LocalVideoConfig(Context context) {
        super(context.getApplicationContext(), "local-video-config");
    }

    /**
     * Keeps the application context, so passing an Activity does not hold it. Later calls ignore
     * their context.
     */
    public static synchronized LocalVideoConfig getInstance(Context context) {
        if (instance == null) {
            instance = new LocalVideoConfig(context);
        }
        return instance;
    }

    public boolean isEnabled() {
        // On unless the flag has been stored as false.
        return getPreferences().getBoolean(KEY_ENABLED, true);
    }

    /**
     * New, empty folders on every call.
     */
    public List<LocalVideoFolder> getApps() {
        List<LocalVideoFolder> folders = new ArrayList<LocalVideoFolder>();
        for (String app : getString(KEY_APPS, DEFAULT_APPS).split("\n")) {
            // A limit of 2 keeps any later '=' inside the paths. For example, "Camera=DCIM/Camera"
            // gives folder Camera with path DCIM/Camera. A line without '=' becomes a folder with
            // a name only.
            String[] nameAndPaths = app.split("=", 2);
            LocalVideoFolder folder = new LocalVideoFolder(nameAndPaths[0]);
            if (nameAndPaths.length > 1) {
                for (String path : nameAndPaths[1].split(",")) {
                    folder.addRelativePath(path);
                }
            }
            folders.add(folder);
        }
        return folders;
    }
}
