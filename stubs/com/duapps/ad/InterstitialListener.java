/* Stand-in for the DU ad SDK's InterstitialListener (an ad service, not rebuilt here). */
package com.duapps.ad;

public interface InterstitialListener {
    void onAdFail(int errorCode);

    void onAdReceive();

    void onAdDismissed();

    void onAdPresent();

    void onAdClicked();
}
