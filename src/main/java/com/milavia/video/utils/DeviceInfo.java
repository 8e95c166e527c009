/*
 * Static helpers that read screen metrics, package details, telephony and hardware identifiers,
 * connectivity and storage size from the system, plus small actions such as vibration and hiding
 * the keyboard. Only the network type is cached, in a static field that resetNetworkInfo clears;
 * every other call asks the system afresh. No Context passed in is kept after the call.
 */
package com.milavia.video.utils;

import android.app.Activity;

import android.content.Context;
import android.content.Intent;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import android.os.Looper;

import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.net.NetworkInterface;



/**
 * Device, screen, network and app facts. Lookups that need a permission the app lacks give "".
 */
public class DeviceInfo {

    /**
     * Lower-case type of the active network ("wifi", "mobile"), kept until resetNetworkInfo.
     */
    private static String networkType;

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating; e.g. 1
        // dp at density 2.75 gives 2.75 + 0.5 = 3.25, so 3 px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static double getScreenDiagonalInches(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels divided by the physical dots per inch on each axis give width and height in
        // inches, and the diagonal follows by Pythagoras; e.g. 1080 and 1920 px at 420 dpi give
        // about 2.57 and 4.57 inches, so about 5.24.
        double w = dm.widthPixels / dm.xdpi;
        double h = dm.heightPixels / dm.ydpi;
        return Math.sqrt(w * w + h * h);
    }

    public static int getStatusBarHeight(Context context) {
        // The height is looked up as a platform dimension resource by name; getIdentifier gives 0
        // when it is not found, and 0 is then returned.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? String.valueOf(info.versionCode) : "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * True when the package is installed and not disabled.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        try {
            // A package that is not installed throws NameNotFoundException and reads as false.
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getImei(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getSubscriberId(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getOperatorName(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    /**
     * MAC of the wlan0 interface, e.g. "a0:b1:c2:d3:e4:f5"; "" when there is none.
     */
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // A missing wlan0 interface, or one with no hardware address, gives "", as does any
            // exception below.
            byte[] mac = wlan != null ? wlan.getHardwareAddress() : null;
            if (mac == null) return "";
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) sb.append(':');
                // Each byte becomes two lowercase hex digits joined by colons; for a byte, %x
                // prints the unsigned value, so -1 gives "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The advertising id belongs to Google Play services' ad service, which this build has not,
     * so there is no id: always "".
     */
    public static String getAdvertisingId(Context context) {
        return "";
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        // A null ConnectivityManager and no active network both give null, which the callers below
        // read as not connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "" when there is no usable network.
     */
    public static String getNetworkType(Context context) {
        if (networkType == null) {
            NetworkInfo info = getActiveNetwork(context);
            // no info or an unavailable network gives "", TYPE_WIFI gives "wifi", and every other
            // type is reported as "mobile". Since "" is not null it is cached as well, so a
            // no-network answer holds until resetNetworkInfo.
            networkType = info == null || !info.isAvailable() ? "" : info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        }
        return networkType;
    }

    /**
     * Called on connectivity changes so the next getNetworkType looks again.
     */
    public static void resetNetworkInfo() {
        networkType = null;
    }

    /**
     * Total size of the external storage, in bytes.
     */
    public static long getTotalStorageSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are long, so sizes above 2 GB do not overflow.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static void vibrate(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(millis);
        }
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * True when view is an EditText and the event lies outside its bounds on screen.
     */
    public static boolean isTouchOutsideEditText(View view, MotionEvent event) {
        if (!(view instanceof EditText)) return false;
        int[] location = new int[2];
        // The view's window position is compared with the event's getX/getY, so both must use the
        // same window coordinates; e.g. a 300x80 view at (100, 200) and a touch at (50, 230) gives
        // true.
        view.getLocationInWindow(location);
        float x = event.getX();
        float y = event.getY();
        return x < location[0] || x > location[0] + view.getWidth()
                || y < location[1] || y > location[1] + view.getHeight();
    }
}
