/*
 * Reports whether the phone-state permission is granted; checkCallingOrSelfPermission passes when
 * either the calling process or this app holds it.
 */
package com.milavia.video.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Runtime permission checks.
 */
public class PermissionHelper {

    public static boolean hasPhonePermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }
}
