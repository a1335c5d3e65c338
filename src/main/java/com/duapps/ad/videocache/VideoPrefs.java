package com.duapps.ad.videocache;

import android.content.SharedPreferences;

/** The video module's saved values, in the preferences that VideoSdk.init sets. */
public class VideoPrefs {
    /**
     * Must be set before any other method runs; every method here uses it.
     */
    private static SharedPreferences preferences;

    public static void setPreferences(SharedPreferences prefs) {
        preferences = prefs;
    }

    public static String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background. A read right after it already sees the new
        // value.
        preferences.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public static long getLong(String key) {
        // A key that was never saved reads as 0.
        return preferences.getLong(key, 0L);
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /** How much is reported: 1 (unless saved otherwise) the events, 3 also the behaviour. */
    public static int getReportLevel() {
        return getInt("report_level", 1);
    }
}
