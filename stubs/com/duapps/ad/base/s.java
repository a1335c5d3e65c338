/* Stand-in for the DU ad SDK's network check (an ad service, not rebuilt here): a(context) tells whether a network is connected. */
package com.duapps.ad.base;

import android.content.Context;

import com.daldato.outerads.utils.Utils;

public class s {
    public static boolean a(Context context) {
        return Utils.checkNetWork(context);
    }
}
