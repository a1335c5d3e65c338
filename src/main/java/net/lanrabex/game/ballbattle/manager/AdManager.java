/*
 * Drives four DU ad formats, interstitial, rewarded video, exit scene and banner, for one
 * Activity. Each load method reads a numeric placement ID from JniUtils, creates the ad, attaches
 * a listener and starts loading. The listeners keep readiness flags up to date, forward events to
 * the Unity object Player through UnitySendMessage, and report clicks and shows to AdEventTracker.
 * Show methods check readiness first and do nothing when the ad is not ready. Load must therefore
 * come before show, and finished interstitials and videos reload themselves.
 */
package net.lanrabex.game.ballbattle.manager;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.duapps.ad.AdError;
import com.duapps.ad.BannerAdListener;
import com.duapps.ad.BannerAdView;
import com.duapps.ad.InterstitialAd;
import com.duapps.ad.InterstitialListener;
import com.duapps.ad.games.ExitSceneAd;
import com.duapps.ad.games.MoreGamesActivity;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.DuVideoAd;
import com.duapps.ad.video.DuVideoAdListener;
import com.duapps.ad.video.DuVideoAdsManager;
import com.unity3d.player.UnityPlayer;

/**
 * A single instance is created lazily and bound to the Activity passed to the first getInstance
 * call; later arguments are ignored.
 */
public class AdManager {
    private Activity activity;
    private static final String logTag = AdManager.class.getSimpleName();
    private static AdManager sInstance;
    private String rewardName = "";
    private DuVideoAd videoAd;
    private InterstitialAd interstitialAd;
    private BannerAdView bannerView;
    private boolean bannerLoaded;
    private ExitSceneAd exitAd;
    /**
     * Cleared on every load, reload or failure and set only by onAdReceive, so it means the
     * current load has finished.
     */
    private boolean interstitialLoaded = false;

    private AdManager(Activity activity) {
        this.activity = activity;
    }

    public static AdManager getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new AdManager(activity);
        }
        return sInstance;
    }

    public void loadInterstitial() {
        interstitialLoaded = false;
        // Each call replaces the previous ad object and listener; parseInt throws
        // NumberFormatException if the native ID is not a decimal integer.
        interstitialAd = new InterstitialAd(activity, Integer.parseInt(JniUtils.readID("DAP_INTERSTITIAL_ID")));
        interstitialAd.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onAdFail(int errorCode) {
                /* ads load failed due to some error */
                if (DebugFlags.debugEnabled) {
                    Log.d(logTag, "===============initInterstitialAd errorCode:" + errorCode + ", dap adkey:" + JniUtils.readID("DAP_INTERSTITIAL_ID"));
                }
                interstitialLoaded = false;
            }

            @Override
            public void onAdReceive() {
                if (DebugFlags.debugEnabled) {
                    Log.d(logTag, "===============initInterstitialAd onAdReceive dapId:" + JniUtils.readID("DAP_INTERSTITIAL_ID"));
                }
                interstitialLoaded = true;
            }

            @Override
            public void onAdDismissed() {
                if (DebugFlags.debugEnabled) {
                    Log.d(logTag, "===============initInterstitialAd onAdDismissed dapId:" + JniUtils.readID("DAP_INTERSTITIAL_ID"));
                }
                // Tells Unity the interstitial closed, then starts the next load so that a later
                // showInterstitial can find one ready.
                UnityPlayer.UnitySendMessage("Player", "InterstitialCloseCalledBack", "");
                reloadInterstitial();
            }

            @Override
            public void onAdPresent() {
                if (DebugFlags.debugEnabled) {
                    Log.d(logTag, "===============initInterstitialAd onAdOpened dapID:" + JniUtils.readID("DAP_INTERSTITIAL_ID"));
                }
                if (DebugFlags.debugEnabled) {
                    Log.d(logTag, "===============onAdOpened 2");
                }
            }

            @Override
            public void onAdClicked() {
                if (DebugFlags.debugEnabled) {
                    Log.d(logTag, "===============initInterstitialAd onAdClicked dapID:" + JniUtils.readID("DAP_INTERSTITIAL_ID"));
                }
                AdEventTracker.getInstance(AdManager.this.activity).sendAdEvent("ad_interstitial_click");
            }
        });

        interstitialAd.load();
    }

    /**
     * Needs loadInterstitial to have run first, because there is no null check here. As in
     * loadInterstitial, the ad isn't ready until the new one reports onAdReceive.
     */
    public void reloadInterstitial() {
        interstitialLoaded = false;
        interstitialAd.load();
    }

    /**
     * Needs both an ad object and an onAdReceive since its last load; before loadInterstitial this
     * is false.
     */
    public boolean isInterstitialReady() {
        boolean ready = interstitialAd != null && interstitialLoaded;
        if (DebugFlags.debugEnabled) {
            Log.d(logTag, "==============isInterstitialReady:" + ready);
        }
        return ready;
    }

    public void showInterstitial() {
        if (DebugFlags.debugEnabled) {
            Log.d(logTag, "==============showInterstitial");
        }
        // When the ad is not ready, nothing is shown and no show event is reported.
        if (isInterstitialReady()) {
            interstitialAd.show();
            AdEventTracker.getInstance(AdManager.this.activity).sendAdEvent("ad_interstitial_show");
        }
    }

    public void loadVideoAd() {
        if (DebugFlags.debugEnabled) {
            Log.d(logTag, "=========dap video ad init key:" + JniUtils.readID("DAP_REWARD_ID"));
        }
        // Replaces any earlier video ad reference; the readiness check polls this object's
        // isAdPlayable rather than keeping a flag.
        videoAd = DuVideoAdsManager.getVideoAd(activity, Integer.parseInt(JniUtils.readID("DAP_REWARD_ID")));
        videoAd.setListener(new DuVideoAdListener() {
            @Override
            public void onAdEnd(AdResult adResult) {
                if (DebugFlags.debugEnabled) {
                    Log.d(logTag, "============dap video onAdEnd adResult:" + adResult.toString());
                }
                /* will be called when the Ad ends playing */
                UnityPlayer.UnitySendMessage("Player", "hideContinueButton", "");
                // Unity first receives hideContinueButton whatever the outcome, then rewardSuccess
                // only for a successful view, otherwise rewardFail.
                if (adResult.isSuccessfulView()) {
                    UnityPlayer.UnitySendMessage("Player", "rewardSuccess", "");
                } else {
                    UnityPlayer.UnitySendMessage("Player", "rewardFail", "");
                }

                // Every finished video, rewarded or not, starts loading the next one.
                reloadVideoAd();
            }

            @Override
            public void onAdStart() {
                if (DebugFlags.debugEnabled) {
                    Log.d(logTag, "============dap video onAdStart");
                }
                UnityPlayer.UnitySendMessage("Player", "setAdsOpened", "");
            }

            @Override
            public void onAdError(AdError error) {
                /* will be called when some error occured */
                if (DebugFlags.debugEnabled) {
                    Log.d(logTag, "============dap video onAdError:" + error.getErrorMessage() + ",dapId:" + JniUtils.readID("DAP_REWARD_ID"));
                }

            }

            @Override
            public void onAdPlayable() {
                /* will be called when the Ad can be shown */
                if (DebugFlags.debugEnabled) {
                    // Only logs; isRewardReady reads playability directly from the ad.
                    Log.d(logTag, "============dap video onAdPlayable:" + videoAd.isAdPlayable());
                }
            }
        });
        videoAd.load();
    }

    public void loadExitAd() {
        exitAd = new ExitSceneAd(activity, Integer.parseInt(JniUtils.readID("DAP_EXIT_ID")));
        exitAd.setAdListener(new ExitSceneAd.ExitSceneAdListener() {
            @Override
            public void onAdFail(int error) {
                if (DebugFlags.debugEnabled) {
                    Log.d(logTag, "===========initExitAd onAdFail");
                }
            }

            @Override
            public void onAdLoaded() {
                if (DebugFlags.debugEnabled) {
                    Log.d(logTag, "===========initExitAd onAdLoaded");
                }
            }

            @Override
            public void onAdDismissed() {
                if (DebugFlags.debugEnabled) {
                    Log.d(logTag, "===========initExitAd onAdDismissed");
                }
            }

            @Override
            public void onAdPresent() {
                if (DebugFlags.debugEnabled) {
                    Log.d(logTag, "===========initExitAd onAdPresent");
                }
            }

            @Override
            public void onAdClicked() {
                if (DebugFlags.debugEnabled) {
                    Log.d(logTag, "===========initExitAd onAdClicked");
                }
            }

            @Override
            public void onExit() {
                if (DebugFlags.debugEnabled) {
                    Log.d(logTag, "===========initExitAd onExit");
                }
                // Choosing exit in the exit-scene ad finishes the Activity held by this manager.
                AdManager.this.activity.finish();
            }

            @Override
            public void onEnterMoreGames() {
                if (DebugFlags.debugEnabled) {
                    Log.d(logTag, "===========initExitAd onEnterMoreGames");
                }
                Intent intent = new Intent(AdManager.this.activity, MoreGamesActivity.class);
                AdManager.this.activity.startActivity(intent);
            }

            @Override
            public void onCancel() {
                if (DebugFlags.debugEnabled) {
                    Log.d(logTag, "===========initExitAd onCancel");
                }
            }
        });
        // showExitAd does nothing until this method has created exitAd.
        exitAd.load();
    }

    public void showExitAd() {
        if (exitAd != null) {
            exitAd.show();
        }
    }

    /**
     * Does nothing before loadVideoAd has created the ad.
     */
    public void reloadVideoAd() {
        if (videoAd != null) {
            videoAd.load();
        }
    }

    public boolean isRewardReady() {
        boolean ready = videoAd != null && videoAd.isAdPlayable();
        if (DebugFlags.debugEnabled) {
            Log.d(logTag, "==============isRewardReady:" + ready);
        }
        return ready;
    }

    /**
     * eventKey is reported and rewardName stored only when a video is ready; otherwise the call
     * has no effect.
     */
    public void showRewardAd(String eventKey, String rewardName) {
        if (DebugFlags.debugEnabled) {
            Log.d(logTag, "==============showRewardAd");
        }
        if (isRewardReady()) {
            if (videoAd != null && videoAd.isAdPlayable()) {
                videoAd.playAd(activity);
            }
            this.rewardName = rewardName;
            AdEventTracker.getInstance(AdManager.this.activity).sendAdEvent(eventKey);
        }
    }

    public void loadBanner() {
        if (DebugFlags.debugEnabled) {
            Log.d(logTag, "==============initBanner");
        }
        // Cleared before the new view replaces the old one, so isBannerReady stays false until the
        // new view's onAdLoaded.
        bannerLoaded = false;

        bannerView = new BannerAdView(activity);

        // Parsed once and captured by the listener for logging; a non-numeric ID throws here,
        // before any listener is set.
        final int bannerId = Integer.parseInt(JniUtils.readID("DAP_BANNER_ID"));
        bannerView.setBannerListener(new BannerAdListener() {
            @Override
            public void onAdLoaded() {
                if (DebugFlags.debugEnabled) {
                    Log.d(logTag, "=============onAdLoaded sidBanner:" + bannerId);
                }

                bannerLoaded = true;

            }

            @Override
            public void onError(String error) {
                if (DebugFlags.debugEnabled) {
                    Log.d(logTag, "============onError errorMessage:" + error + ",sidBanner:" + bannerId);
                }

                bannerLoaded = false;
            }

            @Override
            public void onClick() {
                if (DebugFlags.debugEnabled) {
                    Log.d(logTag, "============onClick sidBanner:" + bannerId);
                }
                AdEventTracker.getInstance(AdManager.this.activity).sendAdEvent("ad_banner_click");
            }
        });
        bannerView.setPlacementIdAndLoad(bannerId);

        bannerView.load();

    }

    public boolean isBannerReady() {
        boolean ready = bannerView != null && bannerLoaded;
        if (DebugFlags.debugEnabled) {
            Log.d(logTag, "==============isBannerReady:" + ready);

        }
        return ready;
    }

    public void showBanner() {
        if (DebugFlags.debugEnabled) {
            Log.d(logTag, "==============showBanner");
        }
        // Loads again and reports a show only after a successful load; the view itself is exposed
        // through getBannerView.
        if (isBannerReady()) {
            bannerView.load();
            AdEventTracker.getInstance(AdManager.this.activity).sendAdEvent("ad_banner_show");
        }
    }

    public BannerAdView getBannerView() {
        return bannerView;
    }
}
