/* Stand-in for the DU ad SDK's BannerAdListener (an ad service, not rebuilt here). */
package com.duapps.ad;

public interface BannerAdListener {
    void onAdLoaded();

    void onError(String error);

    void onClick();
}
