/*
 * Stand-in for the DU ad SDK's NetworkStateReceiver (an ad service, not rebuilt here). DuAdNetwork
 * registers it for CONNECTIVITY_ACTION. It keeps the network state the video module saw last and
 * tells the video cache, through event 8, that a connection (CN_AVAILABLE) or Wi-Fi (CW_AVAILABLE)
 * is there.
 */
package com.duapps.ad.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.duapps.ad.videocache.EventDispatcher;
import com.duapps.ad.videocache.NetworkUtils;

public class NetworkStateReceiver extends BroadcastReceiver {
    public static boolean networkAvailable;

    @Override
    public void onReceive(Context context, Intent intent) {
        networkAvailable = NetworkUtils.isNetworkAvailable(context);
        if (networkAvailable) {
            EventDispatcher.instance.dispatch(8, "CN_AVAILABLE", null);
            if (NetworkUtils.getNetworkType(context) == ConnectivityManager.TYPE_WIFI) {
                EventDispatcher.instance.dispatch(8, "CW_AVAILABLE", null);
            }
        }
    }
}
