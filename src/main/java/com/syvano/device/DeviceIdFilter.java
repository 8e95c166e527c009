package com.syvano.device;

import android.text.TextUtils;

/**
 * Drops device ids that identify nothing: empty, "unknown", all zeros, the fixed MAC
 * "02:00:00:00:00:00" that newer Android reports, and the Android id shared by many old devices.
 */
public class DeviceIdFilter {

    public static String filter(String id) {
        if (TextUtils.isEmpty(id)) return "";
        // Checks run on the trimmed value, and the trimmed value is what is returned.
        String value = id.trim();
        if (value.equalsIgnoreCase("unknown") || value.equals("02:00:00:00:00:00")
                || value.equalsIgnoreCase("9774d56d682e549c") || value.replaceAll("[0:\\-]", "").isEmpty()) {
            return "";
        }
        return value;
    }
}
