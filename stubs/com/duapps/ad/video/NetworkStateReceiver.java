/* Stand-in for the DU ad SDK's NetworkStateReceiver (an ad service, not rebuilt here): the network state the video module saw last. */
package com.duapps.ad.video;

public class NetworkStateReceiver {
    public static boolean networkAvailable;
}
