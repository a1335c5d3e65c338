/* Stand-in for the DU ad SDK's DuVideoAdsManager (an ad service, not rebuilt here): one shared video ad per placement. */
package com.duapps.ad.video;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DuVideoAdsManager {
    private static final Map<Integer, DuVideoAd> videoAds = new HashMap<>();

    public static synchronized DuVideoAd getVideoAd(Context context, int placementId) {
        DuVideoAd videoAd = videoAds.get(placementId);
        if (videoAd == null) {
            videoAd = new DuVideoAd(placementId);
            videoAds.put(placementId, videoAd);
        }
        return videoAd;
    }
}
