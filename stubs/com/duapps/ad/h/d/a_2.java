/*
 * Stand-in for the DU ad SDK's system-window check (an ad service, not rebuilt here): b(context)
 * tells whether the app holds the permission SYSTEM_ALERT_WINDOW.
 */
package com.duapps.ad.h.d;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class a_2 {
    public static boolean b(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW)
                == PackageManager.PERMISSION_GRANTED;
    }
}
