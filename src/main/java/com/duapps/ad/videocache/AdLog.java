package com.duapps.ad.videocache;

import android.util.Log;

/** The video module's debug log, under the tag "DX-Toolbox-vSDK". */
public class AdLog {
    public static void log(String message) {
        // No switch guards this; every call reaches Log.d.
        Log.d("DX-Toolbox-vSDK", message);
    }
}
