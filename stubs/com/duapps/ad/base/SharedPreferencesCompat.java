/* Stand-in for the DU ad SDK's SharedPreferencesCompat (an ad service, not rebuilt here). */
package com.duapps.ad.base;

import android.content.SharedPreferences;

public class SharedPreferencesCompat {
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
