/*
 * Process-wide singleton that decides whether an interstitial ad may be requested, then launches
 * InterstitialAdActivity to show it. init creates the DuNativeAd for Constant.interstitialSid.
 * loadAd stores the callback, resets the per-round flags and runs requestFill, which calls fill
 * only after the sid, switch, s.a, protect-time and daily-limit checks pass. notifyInterstitialAd
 * launches the activity at most once per loadAd and releases the ad and callback when nothing was
 * launched.
 */
package com.daldato.outerads.ad.interstitial;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.appusage.tracker.AppUsageTracker;
import com.daldato.outerads.ADDataPipeMgr;
import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.Constant;
import com.daldato.outerads.StatsReportHelper;
import com.daldato.outerads.utils.LogHelper;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.base.s;
import com.duapps.ad.entity.strategy.NativeAd;

public class InterstitialAdController {
    private static InterstitialAdController instance;

    private Context context;
    private DuNativeAd duNativeAd;

    /**
     * Per-round flags, all reset by loadAd. notified marks that notifyInterstitialAd has run,
     * fillRequested that requestFill reached fill, and adShown that the activity was launched.
     */
    private boolean notified;
    private boolean fillRequested;
    private boolean adShown;
    private OnAdCallBack callBack;


    private InterstitialAdController(Context context) {
        this.context = context.getApplicationContext();
    }

    private void requestFill() {
        if (Constant.interstitialSid <= 0) {
            if (LogHelper.DEBUG) {
                LogHelper.d("InterstitialAdController", "ad: sid is not init");
            }
            return;
        }

        // isOldUser is passed to each config lookup below, so the switch, protect time and show
        // limit can differ between the two user groups.
        boolean isOldUser = ADLimitConfigMgr.isOrganicUser(context);
        if (!ADDataPipeMgr.getInstance(context).getInterstitialAdSwitch(isOldUser)) {
            if (LogHelper.DEBUG) {
                LogHelper.d("InterstitialAdController", "ad: switch is off");
            }
            StatsReportHelper.reportEvent(context, "isac", "iasf4");
            return;
        }

        if (!s.a(context)) {
            StatsReportHelper.reportEvent(context, "isac", "iasf1");
            if (LogHelper.DEBUG) {
                LogHelper.d("InterstitialAdController", "ad: no network");
            }
            return;
        }

        int proTime = ADDataPipeMgr.getInstance(context).getInterstitialAdProTime(isOldUser);

        // proTime is in hours; multiplying the int by the long INTERVAL_HOUR yields a long. For
        // example, proTime 2 blocks the request while the app used time is at most 7,200,000 ms.
        if (proTime * AlarmManager.INTERVAL_HOUR > AppUsageTracker.getInstance().getAppUsedTime()) {//in protect time
            if (LogHelper.DEBUG) {
                LogHelper.d("InterstitialAdController", "ad: in protect time, protime = " + proTime);
            }
            StatsReportHelper.reportEvent(context, "isac", "iasf5");
            return;
        }

        int showLimit = ADDataPipeMgr.getInterstitialAdShowLimit(context, isOldUser);
        if (LogHelper.DEBUG) {
            LogHelper.d("InterstitialAdController", "showLimit " + showLimit);
        }
        long now = System.currentTimeMillis();
        // When more than INTERVAL_DAY (86,400,000 ms) has passed since the stored begin time, the
        // count restarts at 0 before the limit check.
        if (now - ADLimitConfigMgr.getISBeginTimeOfDay(context) > AlarmManager.INTERVAL_DAY) {
            ADLimitConfigMgr.setISShowCounts(context, 0);// 重置展示次数
        }
        int showCount = ADLimitConfigMgr.getISShowCounts(context);
        if (LogHelper.DEBUG) {
            LogHelper.d("InterstitialAdController", "showCount " + showCount);
        }
        // With showLimit 3 and showCount 3 the request stops here. A limit of 0 or less blocks
        // every request.
        if (showLimit <= showCount) {//in show limit
            if (LogHelper.DEBUG) {
                LogHelper.d("InterstitialAdController", "ad: in show limit, showLimit = " + showLimit + " ,showCount = " + showCount);
            }
            StatsReportHelper.reportEvent(context, "isac", "iasf3");
            return;
        }

        // Reached only after every gate passes. duNativeAd must already exist from init, or this
        // throws NullPointerException.
        duNativeAd.fill();
        fillRequested = true;
    }

    private boolean hasValidAd() {
        // A valid ad needs a created DuNativeAd holding at least one ad, with s.a returning true
        // at notify time.
        if (duNativeAd != null && duNativeAd.getTotal() > 0 && s.a(context)) {
            return true;
        }

        if (LogHelper.DEBUG) {
            LogHelper.d("InterstitialAdController", "Not fill, Caused by no validate ad");
        }
        return false;
    }

    /**
     * Double-checked creation. Only the first caller's context is kept, as its application
     * context.
     */
    public static InterstitialAdController getInstance(Context context) {
        if (instance == null) {
            synchronized (InterstitialAdController.class) {
                if (instance == null) {
                    instance = new InterstitialAdController(context);
                }
            }
        }
        return instance;
    }

    /**
     * Drops the callback and listener and destroys the DuNativeAd; the duNativeAd field itself is
     * not cleared.
     */
    public void destroy() {
        callBack = null;
        if (duNativeAd != null) {
            duNativeAd.setMobulaAdListener(null);
            duNativeAd.destroy();
        }
    }

    public NativeAd getCache() {
        return duNativeAd != null ? duNativeAd.getCacheAd() : null;
    }

    public OnAdCallBack getCallBack() {
        return callBack;
    }

    public void init() {
        duNativeAd = new DuNativeAd(context, Constant.interstitialSid);
    }

    public void loadAd(OnAdCallBack callBack) {
        this.callBack = callBack;
        // Resets the round's flags, so a fresh loadAd allows one more launch.
        notified = false;
        fillRequested = false;
        adShown = false;

        requestFill();
    }

    public boolean notifyInterstitialAd(Activity activity) {
        // Launches only on the first call after a fill was requested and only with a valid ad.
        // Without a valid ad it reports iasf2 and falls through to return false.
        if (!notified && fillRequested) {
            if (hasValidAd()) {
                adShown = true;
                notified = true;
                activity.startActivity(new Intent(activity, InterstitialAdActivity.class));
                if (callBack != null) {
                    callBack.onAdLoaded();
                }
                return true;
            } else {
                StatsReportHelper.reportEvent(context, "isac", "iasf2");
            }
        }

        // If no activity was launched this round, the ad and callback are released. After a launch
        // they stay for InterstitialAdActivity, whose dismissal destroys them.
        if (!adShown) {
            destroy();
        }
        // Marking notified and clearing fillRequested makes any further call this round return
        // false, for example a second notify after a successful launch.
        notified = true;
        fillRequested = false;
        return false;
    }
}
