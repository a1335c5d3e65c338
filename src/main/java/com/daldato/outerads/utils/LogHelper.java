package com.daldato.outerads.utils;

import android.util.Log;

/**
 * The module's log. DEBUG turns on the callers' detailed messages; the others are always
 * written.
 */
public class LogHelper {
    /**
     * Not read here: every method below always logs, and callers test DEBUG themselves.
     */
    public static boolean DEBUG = false;

    private LogHelper() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }
}
