package com.daldato.outerads.ad.interstitial;

/**
 * The caller's callback for an interstitial that InterstitialAdController loads.
 */
public interface OnAdCallBack {
    /**
     * One instance may serve several loadAd calls, as CALLBACK does in the example.
     */
    void onAdClick();

    void onAdDismiss();

    void onAdLoaded();
}
