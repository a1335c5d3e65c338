/*
 * Runs the notification-ad flow in one test. It stores two entries and sets the four notification
 * config values. It then calls load three times and taps the notification from the third call. The
 * second load comes right after the first. Before the third, dayStarted is given the show-time key
 * and 25, one hour more than the configured 24-hour interval. After the tap, the person finishes
 * the video and the collected video_result broadcasts are printed.
 */
package net.lanrabex.game.ballbattle.example;

import static com.daldato.outerads.NotificationAds.icon;
import static com.daldato.outerads.NotificationAds.iconUrl;
import static com.daldato.outerads.NotificationAds.load;
import static com.daldato.outerads.NotificationAds.store;
import static com.daldato.outerads.NotificationAds.tap;
import static com.daldato.outerads.NotificationAds.texts;
import static com.daldato.outerads.NotificationAds.videoResults;
import static com.daldato.outerads.OuterAds.config;
import static com.daldato.outerads.OuterAds.dayStarted;
import static net.lanrabex.game.ballbattle.Person.press;
import static net.lanrabex.game.ballbattle.Person.shownAd;

import android.app.Application;
import android.app.Notification;
import android.graphics.Bitmap;

import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.Constant;
import com.daldato.outerads.NotificationAds;
import com.daldato.outerads.ad.notification.NotificationData;
import com.daldato.outerads.ad.notification.NotificationDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app under Robolectric, with this example playing the DU SDK's part for the notification
 * ads: it stores entries, sets the config and calls loadNotifyAd; a person taps the posted
 * notification and watches the video. The SDK's stats are logged as "I/StatsReporter: ...".
 * Run it with: mvn -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationExample {

    private static void say(String line) {
        System.out.println("[example] " + line);
    }

    private static String posted(Application app, Notification notification) {
        // load can give null, which is reported as "nothing posted" before any field of the
        // notification is read.
        if (notification == null) {
            return "nothing posted";
        }
        Bitmap icon = icon(app, notification);
        return "posted \"" + texts(app, notification) + "\" with a " + icon.getWidth() + "x" + icon.getHeight() + " icon";
    }

    @Test
    public void postAndTapNotificationAds() throws Exception {
        Application app = NotificationAds.start();
        say("the SDK sets the video placement " + Constant.VIDEO_AD_PID + " and the result action "
                + ADLimitConfigMgr.getNOBroadcastAction(app));
        String icon = iconUrl(app);
        // Each string gives id, title, text and icon url separated by "|", the same order the loop
        // below prints through NotificationData's getters.
        store(app, "101|Jelly Run|Watch the trailer for 50 coins|" + icon,
                "102|Moto Hill|Climb the hills on two wheels|" + icon);
        for (NotificationData data : NotificationDataManager.getInstance(app).getNotificationData()) {
            say("stored entry " + data.getId() + ": " + data.getTitle() + " / " + data.getDesc() + " / " + data.getIconUrl());
        }
        // These equal the defaults in ADDataPipeMgr (type 3, 24 hours, 100 percent, 10 seconds),
        // so the run states them outright instead of relying on the fallbacks.
        config("no_user_type", 3);
        config("no_interval_time", 24);
        config("no_probability", 100);
        config("no_timeout", 10);
        say("config: user type 3, interval 24 h, probability 100, timeout 10 s");

        say("loadNotifyAd: " + posted(app, load(app)));
        // A second load with no time passed shows what the 24-hour interval does right after a
        // post.
        say("loadNotifyAd at once again: " + posted(app, load(app)));
        say("a day later");
        dayStarted(ADLimitConfigMgr.KEY_NO_SHOW_TIME, 25);
        Notification second = load(app);
        say("loadNotifyAd: " + posted(app, second));

        say("the person taps the notification");
        // tap is given the third load's notification, the one posted(...) just described.
        tap(second);
        say("the video plays: " + (shownAd() != null ? "a dialog with its buttons" : "nothing shown"));
        say("the person watches it to the end");
        press("Watch to the end");
        // videoResults holds what was received on RESULT_ACTION, read only after the press so the
        // finished video is included.
        say("video_result broadcast on " + NotificationAds.RESULT_ACTION + ": " + videoResults);
    }
}
