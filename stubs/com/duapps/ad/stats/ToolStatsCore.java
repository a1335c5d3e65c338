/*
 * Stand-in for the DU ad SDK's ToolStatsCore (an ad service, not rebuilt here): each event it
 * receives is written to the log under the tag "ToolStatsCore" as "category data value".
 */
package com.duapps.ad.stats;

import android.content.Context;
import android.util.Log;

public class ToolStatsCore {
    private static ToolStatsCore sInstance;

    public static synchronized ToolStatsCore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ToolStatsCore();
        }
        return sInstance;
    }

    public void reportEvent(String category, String data, int value) {
        Log.i("ToolStatsCore", category + " " + data + " " + value);
    }
}
