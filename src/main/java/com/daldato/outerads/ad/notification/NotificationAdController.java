/*
 * Decides whether to post a rotating notification entry, and makes sure a video ad is ready before
 * doing so. loadNotifyAd checks an in-flight flag, per-user configuration, the system notification
 * switch and a minimum interval since the last show, then posts tryShowAd to the main thread.
 * tryShowAd rolls against a percentage and either shows at once or loads the video under a
 * timeout. When the video becomes playable in time, showNotification takes the entry at the stored
 * show index and marks it shown. NotificationAdCardController then builds the notification, which
 * is posted with a click intent aimed at NotificationClickReceiver. isLoading is shared by these
 * steps and is cleared where a run ends, so that a later call can start again.
 */
package com.daldato.outerads.ad.notification;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;

import com.daldato.outerads.ADDataPipeMgr;
import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.Constant;
import com.daldato.outerads.utils.Utils;
import com.duapps.ad.AdError;
import com.daldato.outerads.utils.LogHelper;
import com.duapps.ad.stats.StatsReporter;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.DuVideoAd;
import com.duapps.ad.video.DuVideoAdListener;
import com.duapps.ad.video.DuVideoAdsManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

public class NotificationAdController {
    private final static String TAG = NotificationAdController.class.getSimpleName();
    private Context context;
    /**
     * Position of the current entry in the list; it is reloaded from ADLimitConfigMgr in each
     * showNotification and written back after a successful post.
     */
    private volatile int showIndex;
    private int loadTimeout;
    /**
     * Set by timeoutRunnable, and tells onAdPlayable that a late video must not trigger a
     * notification.
     */
    private volatile boolean timedOut;
    private static NotificationAdController instance;
    private static NotificationManager notificationManager;
    /**
     * Stops overlapping loadNotifyAd runs; it is set at the start and reset on rejection, on
     * timeout or by the card's callback.
     */
    private volatile boolean isLoading;
    /**
     * intervalHours, loadTimeout and probability are refreshed on every loadNotifyAd, from the
     * configuration or from the defaults.
     */
    private int intervalHours;
    private int probability;
    private Handler handler;
    private DuVideoAd videoAd;

    private Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            tryShowAd();
        }

    };

    /**
     * Fires loadTimeout seconds after a video load starts; it only flags the timeout and frees
     * isLoading, and leaves the load itself running.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LogHelper.d(TAG, "video load timeout");
            isLoading = false;
            timedOut = true;
        }
    };

    private DuVideoAdListener videoListener = new DuVideoAdListener() {
        @Override
        public void onAdPlayable() {
            LogHelper.d(TAG, "onAdPlayable mIsTimeOut : " + timedOut);
            // A video that becomes playable after the timeout is ignored apart from clearing
            // isLoading again.
            if (!timedOut) {
                LogHelper.d(TAG, "remove timeout runnable");
                handler.removeCallbacks(timeoutRunnable);
                showNotification();
            } else {
                LogHelper.d(TAG, "load video time out");
                isLoading = false;
            }
        }

        @Override
        public void onAdStart() {

        }

        @Override
        public void onAdError(AdError error) {
            LogHelper.d(TAG, "adError " + error.getErrorMessage());
        }

        @Override
        public void onAdEnd(AdResult result) {

        }
    };

    /**
     * Keeps the application context, so the singleton holds no Activity. The "game" channel
     * created here is the one NotificationAdCardController builds against on targets from O
     * onward.
     */
    private NotificationAdController(Context context) {
        this.context = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        videoAd = DuVideoAdsManager.getVideoAd(this.context, Constant.VIDEO_AD_PID);

        // Create Notification Channel for Android O
        if (Utils.isTargetBeyondO(this.context)) {
            NotificationChannel channel = new NotificationChannel("game",
                    "Rewards Message", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) this.context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Lazy double-checked creation; only the first caller's context is ever used.
     */
    public static NotificationAdController getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationAdController.class) {
                if (instance == null) {
                    instance = new NotificationAdController(context);
                }
            }
        }
        return instance;
    }

    /**
     * From N the compat call answers directly. From KITKAT up to N, the AppOps check is reached
     * through reflection and compared with MODE_ALLOWED. Below KITKAT, or when any reflective step
     * throws, the result stays true.
     */
    private boolean isNotificationEnabled(Context context) {
        boolean notifyEnable = true;
        int build_version = Build.VERSION.SDK_INT;
        if (build_version >= Build.VERSION_CODES.N) {
            notifyEnable = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } else if (build_version >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                        new Class[] {int.class, int.class, String.class});
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                int value = ((Integer) opPostNotificationValue.get(Integer.class)).intValue();
                notifyEnable = ((Integer) checkOpNoThrowMethod.invoke(appops, new Object[] {value,
                        uid, pkg})).intValue() == AppOpsManager.MODE_ALLOWED;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return notifyEnable;
    }

    public void loadNotifyAd() {
        StatsReporter.reportNotifyLoad(context);
        LogHelper.d(TAG, "loadNotifyAd mLoading : " + isLoading);
        if (isLoading) {
            return;
        }
        isLoading = true;
        boolean isOrganicUser = ADLimitConfigMgr.isOrganicUser(context);
        int userType = ADDataPipeMgr.getNotificationUserType(context);
        // Configured timing applies when userType is non-zero, except for type 1 with a
        // non-organic user and type 2 with an organic user. For example, type 1 with an organic
        // user reads the configuration, while type 1 with a non-organic user gets the defaults.
        // The default probability of 0 makes tryShowAd stop every time.
        if (userType != 0 && (userType != 1 || isOrganicUser)
                && (userType != 2 || !isOrganicUser)) {
            //need config
            intervalHours = ADDataPipeMgr.getNotificationIntervalTime(context);
            loadTimeout = ADDataPipeMgr.getNotificationTimeout(context);
            probability = ADDataPipeMgr.getNotificationProbability(context);
        } else {
            //need default value
            intervalHours = 24;
            loadTimeout = 10;
            probability = 0;
        }

        if (!isNotificationEnabled(context)) {
            StatsReporter.reportNotifySwitch(context, 0);
            isLoading = false;
            LogHelper.d(TAG, "app no switch 0");
            return;
        }
        StatsReporter.reportNotifySwitch(context, 1);

        // left is now, minus the last show, minus the interval; for example, intervalHours 24 with
        // a show 10 hours ago gives minus 14 hours, so the run stops. A stored value of 0 means no
        // show yet and skips the check.
        if (ADLimitConfigMgr.getNOLastShowTime(context) > 0) {
            long left = System.currentTimeMillis() - ADLimitConfigMgr.getNOLastShowTime(context)
                    - intervalHours * AlarmManager.INTERVAL_HOUR;
            if (left <= 0) {
                isLoading = false;
                LogHelper.d(TAG, "in intervaltime");
                return;
            }
        }
        // tryShowAd runs on the main looper, the same one where timeoutRunnable is posted.
        handler.post(showAdRunnable);
    }

    private void tryShowAd() {
        if (probability < 1) {
            isLoading = false;
            return;
        }
        Random random = new Random();
        // ran is 0 to 99 and the ad proceeds when ran <= probability; for example, probability 30
        // passes for 31 of the 100 values, and 100 or more always passes.
        int ran = random.nextInt(100);
        LogHelper.d(TAG, "probability : " + probability + ", random : " + ran);
        if (ran > probability) {
            isLoading = false;
        } else {
            // The listener is added before any load so that onAdPlayable is heard; it is removed
            // only after a successful post.
            videoAd.addListener(videoListener);
            if (!videoAd.isAdPlayable()) {
                LogHelper.d(TAG, "video is not playable , now load video");
                timedOut = false;
                // loadTimeout is in seconds, so 10 becomes a 10000 ms delay. timedOut is cleared
                // first so that an earlier run's timeout cannot suppress this one.
                handler.postDelayed(timeoutRunnable, loadTimeout * 1000L);
                videoAd.load();
            } else {
                showNotification();
            }
        }
    }

    private void showNotification() {
        LogHelper.d(TAG, "showNotify");
        final ArrayList<NotificationData> mData = NotificationDataManager.getInstance(context)
                .getNotificationData();
        // An empty list, which is also what a failed query returns, ends the run with nothing
        // posted.
        if (mData.size() == 0) {
            LogHelper.d(TAG, "mData.size() == 0");
            isLoading = false;
            return;
        }
        // The stored index can point past a list that has since shrunk; in that case it starts
        // over at 0.
        showIndex = ADLimitConfigMgr.getNOShowIndex(context);
        if (showIndex >= mData.size()) {
            showIndex = 0;
        }

        LogHelper.d(TAG, "current index : " + showIndex + ", data size : " + mData.size());
        final NotificationData data = mData.get(showIndex);
        // The entry is marked shown before its notification is built, so it counts as shown even
        // if the card never reports back.
        NotificationDataManager.getInstance(context).updateNoData(data);
        NotificationAdCardController adCard = new NotificationAdCardController(context, data);
        adCard.setAdNotificationListener(new NotificationAdListener() {
            @Override
            public void onSuccess(Notification notification) {
                isLoading = false;
                if (notification == null) return;

                Intent i = new Intent(context, NotificationClickReceiver.class);
                i.setAction("game.notification.click");
                // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, and
                // notify id 1 replaces any earlier notification, so at most one of these is
                // visible at a time.
                notification.contentIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                if (notificationManager == null) {
                    notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                }
                notificationManager.notify(1, notification);

                ADLimitConfigMgr.setNOLastShowTime(context);

                // Advances with wrap-around; for example, with size 3 the index goes 0 to 1, 1 to
                // 2, and 2 to 0.
                if (showIndex >= mData.size() - 1) {
                    showIndex = 0;
                } else {
                    showIndex += 1;
                }
                ADLimitConfigMgr.setNOShowIndex(context, showIndex);
                StatsReporter.reportNotifyShow(context);
                videoAd.removeListener(videoListener);
                LogHelper.d(TAG, "next index : " + showIndex);
            }

            @Override
            public void onError(int error) {
                isLoading = false;
            }
        });
        adCard.getRemoteView();
    }
}
