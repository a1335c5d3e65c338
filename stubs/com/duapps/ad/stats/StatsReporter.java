/*
 * Stand-in for the DU ad SDK's StatsReporter (an ad service, not rebuilt here): each notification
 * ad event it receives is written to the log under the tag "StatsReporter".
 */
package com.duapps.ad.stats;

import android.content.Context;
import android.util.Log;

public class StatsReporter {
    private static final String TAG = "StatsReporter";

    public static void reportNotifyLoad(Context context) {
        Log.i(TAG, "notify_load");
    }

    public static void reportNotifySwitch(Context context, int enabled) {
        Log.i(TAG, "notify_switch " + enabled);
    }

    public static void reportNotifyShow(Context context) {
        Log.i(TAG, "notify_show");
    }

    public static void reportNotifyClick(Context context) {
        Log.i(TAG, "notify_click");
    }
}
