/* Stand-in for the DU ad SDK's DuAdDataCallBack (an ad service, not rebuilt here): one ad's callback. */
package com.duapps.ad;

import com.duapps.ad.entity.strategy.NativeAd;

public abstract class DuAdDataCallBack {
    public abstract void onAdLoaded(NativeAd ad);

    public abstract void onAdError(AdError error);

    public abstract void onAdClick();

    public void onAdDismissed() {
    }
}
