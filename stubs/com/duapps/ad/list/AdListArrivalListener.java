/* Stand-in for the DU ad SDK's AdListArrivalListener (an ad service, not rebuilt here): hears a list load. */
package com.duapps.ad.list;

import com.duapps.ad.AdError;
import com.duapps.ad.entity.strategy.NativeAd;

import java.util.List;

public interface AdListArrivalListener {
    void onAdLoaded(List<NativeAd> ads);

    void onAdError(AdError error);
}
