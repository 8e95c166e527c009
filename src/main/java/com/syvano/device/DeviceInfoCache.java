/*
 * Lazily reads device identifiers through DeviceInfo, passes each one through
 * DeviceIdFilter.filter and URL-encodes it, then caches the result in a static field. Each getter
 * returns the cached value once it is non-empty. An empty result is not cached, so the next call
 * reads the device again.
 */
package com.syvano.device;

import android.text.TextUtils;

import com.milavia.video.utils.DeviceInfo;
import com.syvano.app.AppContext;

import java.net.URLEncoder;

public class DeviceInfoCache {
    private static String imei = "";
    private static String imsi = "";
    private static String macAddress = "";
    private static String androidId = "";
    private static String reserved = "";

    public static String getImei() {
        if (!TextUtils.isEmpty(imei)) return imei;
        imei = encodeOrEmpty(DeviceIdFilter.filter(DeviceInfo.getImei(AppContext.getContext())));
        return imei;
    }

    /**
     * Null or empty input yields an empty string, so getters get that rather than null; other
     * input goes through URLEncoder.encode(String), which uses the platform default encoding.
     */
    private static String encodeOrEmpty(String str) {
        return TextUtils.isEmpty(str) ? "" : URLEncoder.encode(str);
    }

    public static String getImsi() {
        if (!TextUtils.isEmpty(imsi)) return imsi;
        imsi = encodeOrEmpty(DeviceIdFilter.filter(DeviceInfo.getSubscriberId(AppContext.getContext())));
        return imsi;
    }

    public static String getMacAddress() {
        if (!TextUtils.isEmpty(macAddress)) return macAddress;
        macAddress = encodeOrEmpty(DeviceIdFilter.filter(DeviceInfo.getMacAddress(AppContext.getContext())));
        return macAddress;
    }

    public static String getAndroidId() {
        if (!TextUtils.isEmpty(androidId)) return androidId;
        androidId = encodeOrEmpty(DeviceIdFilter.filter(DeviceInfo.getAndroidId(AppContext.getContext())));
        return androidId;
    }
}
