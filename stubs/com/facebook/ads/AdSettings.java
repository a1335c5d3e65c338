/* Stand-in for the Facebook Audience Network's AdSettings (an ad service, not rebuilt here). */
package com.facebook.ads;

import android.util.Log;

public class AdSettings {
    /**
     * Only logs; registers no test device.
     */
    public static void addTestDevice(String deviceId) {
        Log.i("AdSettings", "test device " + deviceId);
    }
}
