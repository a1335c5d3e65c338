package com.duapps.ad.videocache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daldato.outerads.utils.Utils;

/** The network state that the video cache waits for. */
public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        return Utils.checkNetWork(context);
    }

    /** The active network's ConnectivityManager type (1 Wi-Fi), or -1 with none. */
    public static int getNetworkType(Context context) {
        // A network that is present but not connected still reports its type here, unlike
        // isNetworkAvailable.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null ? info.getType() : -1;
    }
}
