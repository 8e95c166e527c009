package com.syvano.device;

import android.os.Build;

/**
 * Names the vendor ROM the app runs on ("EMUI", "MIUI", "FLYME", "VIVO", "OPPO"), or "" for any
 * other, judged from the build's manufacturer and display id.
 */
public final class RomInfo {

    /**
     * Worked out once when the class loads and kept for the life of the process.
     */
    private static final RomInfo instance = new RomInfo();

    private final String romName;

    private RomInfo() {
        // String.valueOf turns a null manufacturer into "null" instead of throwing.
        String maker = String.valueOf(Build.MANUFACTURER).toLowerCase();
        if (maker.contains("huawei") || maker.contains("honor")) {
            romName = "EMUI";
        } else if (maker.contains("xiaomi")) {
            romName = "MIUI";
        } else if (maker.contains("meizu") || String.valueOf(Build.DISPLAY).toLowerCase().contains("flyme")) {
            romName = "FLYME";
        } else if (maker.contains("vivo")) {
            romName = "VIVO";
        } else if (maker.contains("oppo")) {
            romName = "OPPO";
        } else {
            romName = "";
        }
    }

    public static RomInfo getInstance() {
        return instance;
    }

    public String getRomName() {
        return romName;
    }
}
