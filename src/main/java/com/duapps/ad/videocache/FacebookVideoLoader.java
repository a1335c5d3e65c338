/*
 * Keeps a Facebook rewarded video ad loading in the background for one slot, running its requests
 * on a dedicated handler thread. init starts that thread and queues the first load. Every later
 * load goes through the same delayed message, which handleMessage turns into a fresh
 * RewardedVideoAd request: a retry after an error, a preload after an impression, or a reload
 * after a completion with no impression. The listener callbacks pass loads, impressions, closes
 * and errors to the base class's listeners and StatsReporter, and share the clicked, rewarded and
 * waitingForCompletion flags between an impression and the following close.
 */
package com.duapps.ad.videocache;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.duapps.ad.video.AdResult;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public class FacebookVideoLoader extends BaseAdManager<AdSlotData> implements Handler.Callback {
    private static final String TAG = FacebookVideoLoader.class.getSimpleName();
    /**
     * Delay in milliseconds before a failed load is retried.
     */
    private static final int INTERVAL_RETRY_LOAD = 20000;      //20s
    private static final int MAX_RETRY = 5;                    //最多重试次数
    /**
     * Bound to the thread created in init, so it is null until init runs and every load request
     * runs on that thread.
     */
    private Handler handler;

    private RewardedVideoAd rewardedVideoAd;

    private boolean clicked = false;
    private boolean rewarded = false;
    private boolean waitingForCompletion = false; // set on impression, cleared when the video completes
    /**
     * Reset to zero by each successful load and raised by each error that schedules a retry.
     */
    private int retryCount;
    private long requestStartTime; // 记录网络请求时间

    public FacebookVideoLoader(Context context, int pid) {
        super(context, pid, "facebook");
    }

    @Override
    public final void init(Context context, AdConfig adConfig) {
        // The guard keeps a repeated init from starting a second thread; the zero-delay message
        // starts the first load at once.
        if (!initialized) {
            HandlerThread thread = new HandlerThread("fbVideo:" + slotId);
            thread.start();
            handler = new Handler(thread.getLooper(), this);
            sendDelayedMessage(0);
            initialized = true;
        }
    }

    /**
     * Every load uses the one message code 0x0A, so handleMessage can drop any copies still
     * queued.
     */
    private void sendDelayedMessage(long delay) {
        handler.sendEmptyMessageDelayed(0x0A, delay);
    }

    @Override
    public final void resume() {

    }

    @Override
    public final void onPause() {

    }

    @Override
    public final void onDestroy() {
        // The loader's handler thread ends with it.
        if (handler != null) {
            // Quitting the looper ends the thread, and any load still queued on it never runs.
            handler.getLooper().quit();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0x0A:
                // Several callbacks can schedule a load close together (impression after 1s,
                // completion after 500ms, retry after 20s), so pending copies are removed and only
                // one request goes out.
                handler.removeMessages(0x0A);
                String placementId = VideoSdk.getFbid(slotId);
                if (!TextUtils.isEmpty(placementId)) { //只有placementId不为空时才加载广告
                    // A fresh ad object is made for each request; the loader keeps a reference
                    // only once that ad logs an impression.
                    RewardedVideoAd ad = new RewardedVideoAd(context, placementId);
                    ad.setAdListener(adListener);
                    ad.loadAd();
                    // Taken right after loadAd so onAdLoaded can report how long the request took.
                    requestStartTime = SystemClock.elapsedRealtime();
                }
                break;
            default:
                break;
        }
        // Returning false passes the message on to the Handler's own handleMessage, which a plain
        // Handler leaves empty.
        return false;
    }


    private RewardedVideoAdListener adListener = new RewardedVideoAdListener() {

        @Override
        public final void onRewardedVideoCompleted() {
            // A completion after an impression marks the reward for the close report; with no
            // pending impression it only triggers another load.
            if (waitingForCompletion) {
                rewarded = true;
                waitingForCompletion = false;
            } else {
                // otherwise schedule the next load
                sendDelayedMessage(500);
            }
        }

        @Override
        public final void onLoggingImpression(Ad ad) {
            notifyListener(1, null);
            if (ad instanceof RewardedVideoAd) {
                // Remembering the shown ad lets onRewardedVideoClosed destroy it and lets
                // onAdClicked count only clicks on it.
                rewardedVideoAd = (RewardedVideoAd) ad;
                clicked = false;
                rewarded = false;
                waitingForCompletion = true;
            }
            // 延迟1秒加载下一个广告
            sendDelayedMessage(1000);
            StatsReporter.reportShowStatus(context, slotId, 1);
        }

        @Override
        public final void onRewardedVideoClosed() {
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy();
                rewardedVideoAd = null;
            }
            // The result carries the flags gathered since the impression; both are cleared
            // afterwards so the next ad starts clean.
            notifyListener(2, new AdResult(rewarded, clicked));
            StatsReporter.reportShowStatus(context, slotId, rewarded ? 2 : 3);
            clicked = false;
            rewarded = false;
        }

        @Override
        public final void onError(Ad ad, AdError error) {
            notifyListener(4, null);
            // Because the check runs before the increment, retries are queued while the count is 0
            // to 5: six in all, then errors stop scheduling loads until a load succeeds.
            if (retryCount <= MAX_RETRY) {
                // 增加重试机制，间隔时间为20s，最大请求次数为6
                sendDelayedMessage(INTERVAL_RETRY_LOAD);
                retryCount++;
            }
            StatsReporter.reportLoadResult(slotId, error.getErrorCode(), -1);
        }

        @Override
        public final void onAdLoaded(Ad ad) {
            retryCount = 0;
            if (ad instanceof RewardedVideoAd) {
                RewardedVideoAd videoAd = (RewardedVideoAd) ad;
                long costTime = SystemClock.elapsedRealtime() - requestStartTime;
                notifyListener(3, new FacebookVideoProvider(videoAd));
                StatsReporter.reportLoadResult(slotId, 200, costTime);
            }
        }

        @Override
        public final void onAdClicked(Ad ad) {
            // Clicks on any other ad are still reported to stats but do not set the clicked flag
            // for the result.
            if (ad == rewardedVideoAd) {
                clicked = true;
            }
            StatsReporter.reportClick(context, "facebook", slotId);
        }
    };


}
