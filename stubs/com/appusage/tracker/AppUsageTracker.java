/*
 * Stand-in for the app-usage tracker library (not served by any registry here): the time the app
 * has been in use is the time since its process started, in ms.
 */
package com.appusage.tracker;

import android.os.Process;
import android.os.SystemClock;

public class AppUsageTracker {
    private static AppUsageTracker sInstance;

    public static synchronized AppUsageTracker getInstance() {
        if (sInstance == null) {
            sInstance = new AppUsageTracker();
        }
        return sInstance;
    }

    public long getAppUsedTime() {
        return SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
    }
}
