package com.daldato.outerads;

import static net.lanrabex.game.ballbattle.Person.waitForAds;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.common.toolbox.R;
import com.daldato.outerads.ad.notification.NotificationAdController;
import com.daldato.outerads.ad.notification.NotificationData;
import com.daldato.outerads.ad.notification.NotificationDataManager;
import com.duapps.ad.video.DuVideoAdsManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the DU SDK, the device and a person do around the notification ads in the tests: the
 * entries stored, the video placement and the result action set, the posted notification read
 * and tapped, the video results heard.
 */
public final class NotificationAds {
    /** The rewarded video placement that assets/dap_ads.json lists. */
    public static final int VIDEO = 10002;
    /**
     * setNOBroadcastAction in start gives the SDK this action, and the receiver registered there
     * listens for it.
     */
    public static final String RESULT_ACTION = "net.lanrabex.game.ballbattle.VIDEO_RESULT";

    /** The video_result values broadcast so far, in order. */
    public static final List<Boolean> videoResults = new ArrayList<>();

    private NotificationAds() {
    }

    /**
     * The notification ads as the DU SDK starts them: the outer ads started, the singletons made
     * anew (each keeps its first context and video ad), the video placement and the result action set.
     */
    public static Application start() throws Exception {
        Application app = OuterAds.start();
        // Clearing the statics makes getInstance build a new controller and manager with this
        // test's app; otherwise the first context and video ad would be kept.
        OuterAds.field(NotificationAdController.class, null, "instance", true);
        OuterAds.field(NotificationAdController.class, null, "notificationManager", true);
        OuterAds.field(NotificationDataManager.class, null, "instance", true);
        ((Map<?, ?>) OuterAds.field(DuVideoAdsManager.class, null, "videoAds", false)).clear();
        Constant.VIDEO_AD_PID = VIDEO;
        ADLimitConfigMgr.setNOBroadcastAction(app, RESULT_ACTION);
        // The list is static, so it is emptied before each run's broadcasts are counted.
        videoResults.clear();
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within the app.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                videoResults.add(intent.getBooleanExtra("video_result", false));
            }
        }, new IntentFilter(RESULT_ACTION), Context.RECEIVER_NOT_EXPORTED);
        return app;
    }

    /** A local icon file made from the bundled ad icon, as a file:// url. */
    public static String iconUrl(Context context) throws Exception {
        // A fixed name in the cache dir: each call overwrites the file, since Files.copy without
        // REPLACE_EXISTING throws when it exists.
        File icon = new File(context.getCacheDir(), "notification_icon.png");
        try (InputStream in = context.getAssets().open("icons/ad_icon.png")) {
            Files.copy(in, icon.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return "file://" + icon.getAbsolutePath();
    }

    /** Stores entries "id|title|desc|url" as the SDK does. */
    public static void store(Context context, String... entries) {
        ArrayList<NotificationData> data = new ArrayList<>();
        for (String entry : entries) {
            // split takes a regex, so the "|" is escaped. Every entry needs all four parts and a
            // numeric id, or this throws.
            String[] parts = entry.split("\\|");
            data.add(new NotificationData(Integer.parseInt(parts[0]), parts[1], parts[2], parts[3]));
        }
        NotificationDataManager.getInstance(context).insertNoData(data);
    }

    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Calls loadNotifyAd and lets the video load and the icon arrive; returns the notification it
     * posted, or null. The posted notification is then taken away, as the person's tap does.
     */
    public static Notification load(Context context) throws Exception {
        NotificationAdController controller = NotificationAdController.getInstance(context);
        controller.loadNotifyAd();
        waitForAds();
        // The loading flag is polled at most 100 times, 20 ms apart (about 2 s), and the
        // notification is read even if it never drops.
        for (int i = 0; i < 100; i++) {
            if (!(Boolean) OuterAds.field(NotificationAdController.class, controller, "isLoading", false)) {
                break;
            }
            Thread.sleep(20);
            waitForAds();
        }
        // Id 1 is the notification id read here; it is null when nothing was posted.
        Notification posted = shadowOf(notifications(context)).getNotification(1);
        // Cancelling everything keeps a later load from finding this notification.
        notifications(context).cancelAll();
        return posted;
    }

    private static View shown(Context context, Notification notification) {
        // The RemoteViews are applied to a real view, so its texts and icon can be read.
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    /** The notification's view as a person sees it: "title / desc". */
    public static String texts(Context context, Notification notification) {
        View view = shown(context, notification);
        return ((TextView) view.findViewById(R.id.ad_title)).getText() + " / "
                + ((TextView) view.findViewById(R.id.ad_desc)).getText();
    }

    /** The icon the notification's view shows. */
    public static Bitmap icon(Context context, Notification notification) {
        ImageView icon = shown(context, notification).findViewById(R.id.ad_icon);
        // The icon is expected to be a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) icon.getDrawable()).getBitmap();
    }

    /** The person taps the notification. */
    public static void tap(Notification notification) throws Exception {
        // Sends the PendingIntent, then lets the ad work it started run.
        notification.contentIntent.send();
        waitForAds();
    }
}
