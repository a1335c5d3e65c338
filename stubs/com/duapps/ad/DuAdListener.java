/* Stand-in for the DU ad SDK's DuAdListener (an ad service, not rebuilt here). */
package com.duapps.ad;

public interface DuAdListener {
    void onAdLoaded(DuNativeAd ad);

    void onClick(DuNativeAd ad);

    void onError(DuNativeAd ad, AdError error);
}
