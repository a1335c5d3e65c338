/*
 * Handles a tap on the notification by playing the video ad and broadcasting whether the view
 * counted. onReceive reports the click, picks a timeout, and then either plays an ad that is
 * already playable or loads one while a timeout waits on a background handler thread. Whichever of
 * onAdPlayable or the timeout comes first quits that thread. The outcome is sent as a boolean
 * "video_result" extra on the action from ADLimitConfigMgr, either from onAdEnd or from the
 * timeout.
 */
package com.daldato.outerads.ad.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.daldato.outerads.ADDataPipeMgr;
import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.Constant;
import com.duapps.ad.AdError;
import com.daldato.outerads.utils.LogHelper;
import com.duapps.ad.stats.StatsReporter;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.DuVideoAd;
import com.duapps.ad.video.DuVideoAdListener;
import com.duapps.ad.video.DuVideoAdsManager;

public class NotificationClickReceiver extends BroadcastReceiver {
    private Context context;
    /**
     * Set when playback starts from the load path, so that a later timeout does not also broadcast
     * a false result.
     */
    private volatile boolean videoPlayed;
    private DuVideoAd videoAd;
    private int timeoutSeconds;
    private Handler handler;
    private volatile boolean timedOut;

    private DuVideoAdListener videoListener = new DuVideoAdListener() {
        @Override
        public void onAdPlayable() {
            // Once the timeout has fired, a video that becomes playable is not played.
            if (!timedOut) {
                handler.removeCallbacks(timeoutRunnable);
                handler.getLooper().quit();
                videoPlayed = true;
                videoAd.playAd(context);
            }
        }

        @Override
        public void onAdStart() {
        }

        @Override
        public void onAdError(AdError error) {
        }

        @Override
        public void onAdEnd(AdResult result) {
            // Detaching the listener stops the shared video ad from calling into this receiver
            // again; isSuccessfulView decides whether the result is true or false.
            videoAd.removeListener(videoListener);
            Intent intent = new Intent();
            intent.putExtra("video_result", result.isSuccessfulView());
            intent.setAction(ADLimitConfigMgr.getNOBroadcastAction(context));
            context.sendBroadcast(intent);
        }
    };

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            timedOut = true;
            // A false result is broadcast only if playback never started, and this receiver's
            // listener leaves the shared video ad, as no end will come for it.
            if (!videoPlayed) {
                videoAd.removeListener(videoListener);
                Intent intent = new Intent();
                intent.putExtra("video_result", false);
                intent.setAction(ADLimitConfigMgr.getNOBroadcastAction(context));
                context.sendBroadcast(intent);
            }
            handler.getLooper().quit();
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        StatsReporter.reportNotifyClick(context);
        LogHelper.d("NotificationClickReceiver", "==========onReceive");
        this.context = context;
        videoPlayed = false;
        boolean isOrganicUser = ADLimitConfigMgr.isOrganicUser(this.context);
        int userType = ADDataPipeMgr.getNotificationUserType(this.context);
        // The configured timeout applies when userType is non-zero, unless type 1 meets a
        // non-organic user; every other case waits 10 seconds.
        if (userType != 0 && (userType != 1 || isOrganicUser)) {
            timeoutSeconds = ADDataPipeMgr.getNotificationTimeout(this.context);
        } else {
            timeoutSeconds = 10;
        }

        videoAd = DuVideoAdsManager.getVideoAd(context, Constant.VIDEO_AD_PID);
        videoAd.addListener(videoListener);
        if (!videoAd.isAdPlayable()) {
            // The timeout runs on its own background looper, and both onAdPlayable and
            // timeoutRunnable quit it, so the thread ends whichever of them fires.
            HandlerThread t = new HandlerThread("no", Process.THREAD_PRIORITY_BACKGROUND);
            t.start();
            handler = new Handler(t.getLooper());
            // timeoutSeconds is in seconds; for example, 10 becomes a 10000 ms delay.
            handler.postDelayed(timeoutRunnable, timeoutSeconds * 1000L);
            timedOut = false;
            videoAd.load();
        } else {
            videoAd.playAd(context);
        }
    }
}
