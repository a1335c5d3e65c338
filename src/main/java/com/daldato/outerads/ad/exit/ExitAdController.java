/*
 * Gates loading of the exit native ad behind a chain of checks: a local switch, a switch looked up
 * by user type, a protection period measured against total app usage time, and a daily show limit.
 * Only when all of them pass does fill ask the DuNativeAd to fill, and getCache then returns
 * whatever ad it holds. init must run first, since it supplies the context and creates the
 * DuNativeAd that both other methods use.
 */
package com.daldato.outerads.ad.exit;

import android.app.AlarmManager;
import android.content.Context;

import com.appusage.tracker.AppUsageTracker;
import com.daldato.outerads.ADDataPipeMgr;
import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.Constant;
import com.duapps.ad.DuNativeAd;
import com.daldato.outerads.utils.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;

public class ExitAdController {
    private static final String TAG = ExitAdController.class.getSimpleName();

    private static ExitAdController sInstance;

    private Context mContext;
    private DuNativeAd mDuNativeAd;

    private ExitAdController() {
    }

    /**
     * Lazy singleton: nothing is created until the first call, and the lock is taken only while
     * sInstance is still null.
     */
    public static ExitAdController getInstance() {
        if (sInstance == null) {
            synchronized (ExitAdController.class) {
                if (sInstance == null) {
                    sInstance = new ExitAdController();
                }
            }
        }
        return sInstance;
    }

    public void fill() {
        if (!ADLimitConfigMgr.getEXSwitch(mContext)) {
            LogHelper.d(TAG, "exit ad switch is off");
        } else {
            // isOrganic is passed to every ADDataPipeMgr lookup below, so the switch, protection
            // time and limit can differ by user type.
            boolean isOrganic = ADLimitConfigMgr.isOrganicUser(mContext);
            if (!ADDataPipeMgr.getExitSwitch(mContext, isOrganic)) {
                LogHelper.d(TAG, "isOrganic = " + isOrganic + " ,exit ad switch is off");
            } else {
                int proTime = ADDataPipeMgr.getExitProTime(mContext, isOrganic);
                // proTime is in hours and is converted to milliseconds before the comparison; with
                // proTime 2 the ad stays blocked until usage time passes 7,200,000 ms.
                if (proTime * AlarmManager.INTERVAL_HOUR > AppUsageTracker.getInstance().getAppUsedTime()) {
                    LogHelper.d(TAG, "isOrganic = " + isOrganic + " ,exit in protect time, protime = " + proTime);
                } else {
                    int showLimit = ADDataPipeMgr.getExitShowLimit(mContext, isOrganic);
                    LogHelper.d(TAG, "showLimit " + showLimit);
                    // When more than 24 h have passed since the stored day start, the count is
                    // zeroed; this method does not move the day start itself.
                    if (System.currentTimeMillis() - ADLimitConfigMgr.getEXBeginTimeOfDay(mContext) > AlarmManager.INTERVAL_DAY) {
                        ADLimitConfigMgr.setEXShowCounts(mContext, 0);
                    }
                    int showCount = ADLimitConfigMgr.getEXShowCounts(mContext);
                    LogHelper.d(TAG, "showCount " + showCount);
                    // With showLimit 3 the ad is refused once the count reaches 3, and a limit of
                    // 0 or less refuses every attempt.
                    if (showLimit <= showCount) {
                        LogHelper.d(TAG, "isOrganic = " + isOrganic + " ,exit in show limit, showLimit = " + showLimit
                                        + " ,showCount = " + showCount);
                    } else {
                        if (mDuNativeAd != null) {
                            mDuNativeAd.fill();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null while init has not run or the DuNativeAd holds no cached ad.
     */
    public NativeAd getCache() {
        NativeAd nativeAd = null;
        if (mDuNativeAd != null) {
            nativeAd = mDuNativeAd.getCacheAd();
        }
        return nativeAd;
    }

    /**
     * Each call replaces the DuNativeAd, so an ad cached by the previous one is no longer returned
     * by getCache.
     */
    public void init(Context context) {
        mContext = context;
        mDuNativeAd = new DuNativeAd(mContext, Constant.EXIT_AD_SID);
    }
}
