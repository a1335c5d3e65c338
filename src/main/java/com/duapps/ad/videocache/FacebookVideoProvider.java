/*
 * Adapts a Facebook rewarded video ad to AdProvider: it is ready when loaded and not invalidated,
 * show displays it and reports the show with the given id, and release destroys it.
 */
package com.duapps.ad.videocache;

import android.content.Context;

import com.facebook.ads.RewardedVideoAd;

public final class FacebookVideoProvider extends AdProvider {
    //facebook激励广告
    private final RewardedVideoAd rewardedAd;


    //初始化变量
     public FacebookVideoProvider(RewardedVideoAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }


    @Override
    public final String getProviderName() {
        return "facebook";
    }

    @Override
    public final boolean isReady() {
        return rewardedAd.isAdLoaded() && !rewardedAd.isAdInvalidated();
    }

    @Override
    public final boolean release() {
        rewardedAd.destroy();
        return false;
    }

    @Override
    public final void show(Context context, int id) {
            rewardedAd.show();
        // The show is reported right after show is called, without checking isReady first.
        StatsReporter.reportShow(context, id, 0);
    }
}
