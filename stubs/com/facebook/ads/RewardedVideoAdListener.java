/* Stand-in for Facebook Audience Network's RewardedVideoAdListener (an ad service, not rebuilt here). */
package com.facebook.ads;

public interface RewardedVideoAdListener {
    void onRewardedVideoCompleted();

    void onLoggingImpression(Ad ad);

    void onRewardedVideoClosed();

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
