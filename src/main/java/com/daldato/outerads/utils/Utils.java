package com.daldato.outerads.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

public class Utils {
    private Utils() {
    }

    /** Whether the app targets Android O or later and runs on it, so notifications need a channel. */
    public static boolean isTargetBeyondO(Context context) {
        // Both must hold; a new target on an old device, or an old target on a new device, gives
        // false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O;
    }

    /** Whether the person lets the app draw over other apps, as the full-screen overlay does. */
    public static boolean isFullScreenAdSupport(Context context) {
        // Below M no runtime overlay check exists, and Settings.canDrawOverlays only exists from
        // API 23.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Whether a network is connected. */
    public static boolean checkNetWork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network instead of throwing.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** A Huawei device where the overlay is not allowed. */
    public static boolean isHwCannotDrawOverlays(Context context) {
        // equalsIgnoreCase matches any casing of the manufacturer, for example "HUAWEI".
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) && !isFullScreenAdSupport(context);
    }

    /** Android 6.0 or later where the overlay is not allowed. */
    public static boolean isVersionUpper60CannotDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isFullScreenAdSupport(context);
    }
}
