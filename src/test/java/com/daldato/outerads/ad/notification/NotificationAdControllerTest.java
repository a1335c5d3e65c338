/*
 * Tests the notification ad as a series of loads over stored entries. Each call to load returns
 * the Notification it posted, or null when nothing was posted. setUp stores two pipe-separated
 * entries that share one working icon URL. config then sets the user type, probability and timeout
 * for each case. loadNextDay calls dayStarted with 25 on the no-show time key before it loads, so
 * the one-post interval does not block the result. title and texts read the posted notification
 * back, so the assertions compare titles and texts rather than Notification objects.
 */
package com.daldato.outerads.ad.notification;

import static com.daldato.outerads.NotificationAds.icon;
import static com.daldato.outerads.NotificationAds.iconUrl;
import static com.daldato.outerads.NotificationAds.load;
import static com.daldato.outerads.NotificationAds.store;
import static com.daldato.outerads.NotificationAds.texts;
import static com.daldato.outerads.OuterAds.config;
import static com.daldato.outerads.OuterAds.dayStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.daldato.common.toolbox.R;
import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.Constant;
import com.daldato.outerads.NotificationAds;
import com.duapps.ad.video.DuVideoAdsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The notification ad as the DU SDK calls it: insertNoData, then loadNotifyAd. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAdControllerTest {
    private Application app;
    private String icon;

    @Before
    public void setUp() throws Exception {
        // Each test starts from NotificationAds.start, and the Application it returns is passed to
        // every later helper call.
        app = NotificationAds.start();
        icon = iconUrl(app);
        // Entries take the form id|title|text|icon. Ids 7 and 8, stored in this order, give the
        // show order Jelly Run then Moto Hill that the interval test expects.
        store(app, "7|Jelly Run|Watch for coins|" + icon, "8|Moto Hill|Climb the hills|" + icon);
    }

    /** The next load as a day after the last show. */
    private Notification loadNextDay() throws Exception {
        // The value 25 sits past the interval, since the interval test shows that 23 still blocks
        // a post.
        dayStarted(ADLimitConfigMgr.KEY_NO_SHOW_TIME, 25);
        return load(app);
    }

    private String title(Notification notification) {
        // texts joins the title and the text with " / ", as the first test asserts, so the part
        // before the separator is the title. A null notification gives a null title instead of
        // throwing.
        return notification == null ? null : texts(app, notification).split(" / ")[0];
    }

    @Test
    public void storedEntryIsPostedAsNotification() throws Exception {
        Notification posted = load(app);
        assertEquals("Jelly Run / Watch for coins", texts(app, posted));
        // The small icon is the app's own icon, and auto-cancel is the only flag set.
        assertEquals(app.getApplicationInfo().icon, posted.icon);
        assertEquals(Notification.FLAG_AUTO_CANCEL, posted.flags);
    }

    @Test
    public void userTypeDecidesWhetherTheConfigOrTheDefaultAppliesForOrganicAndNonOrganic() throws Exception {
        // The default (probability 0) never posts; the config's probability 100 always does.
        Object[][] cases = {{0, true, false}, {1, true, true}, {1, false, false}, {2, true, false},
            {2, false, true}, {3, false, true}};
        // Each row is {no_user_type, organic, posts}. Type 0 keeps the default for organic users.
        // Type 1 applies the config only to organic users, and type 2 only to non-organic ones.
        // For example, {2, false, true} means a non-organic user under type 2 gets probability 100
        // and a post.
        for (Object[] c : cases) {
            config("no_user_type", c[0]);
            ADLimitConfigMgr.setIsOrganicUser(app, (Boolean) c[1]);
            // loadNextDay is used for every row, so the post from one row does not block the next
            // row through the interval.
            assertEquals("userType " + c[0] + " organic " + c[1], c[2], loadNextDay() != null);
        }
    }

    @Test
    public void probabilityBelowOneNeverPostsAndOtherwiseThePostFollowsTheRoll() throws Exception {
        config("no_probability", 0);
        // A plain load is enough here because nothing has been shown yet, so probability 0 alone
        // must stop the post.
        assertNull(load(app));
        config("no_probability", 50);
        for (int i = 0; i < 8; i++) {
            // The log is cleared each round so that findFirst picks this load's probability line
            // and not an earlier one.
            ShadowLog.clear();
            boolean posted = loadNextDay() != null;
            String roll = ShadowLog.getLogsForTag("NotificationAdController").stream()
                    .filter(item -> item.msg.startsWith("probability")).findFirst().get().msg;
            // The roll is the last space-separated token of the log line. A roll of exactly 50
            // still posts, so the bound is inclusive.
            int ran = Integer.parseInt(roll.substring(roll.lastIndexOf(' ') + 1));
            assertEquals(roll, ran <= 50, posted);
        }
    }

    @Test
    public void disabledNotificationsPostNothingAndAreReported() throws Exception {
        // Robolectric's shadow NotificationManager is told that notifications are turned off for
        // the app.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertNull(load(app));
        // The refusal is reported under the StatsReporter log tag as notify_switch 0.
        assertTrue(ShadowLog.getLogsForTag("StatsReporter").stream().anyMatch(item -> item.msg.equals("notify_switch 0")));
    }

    @Test
    public void intervalHoldsAndIndexAdvancesWrapsAndIsRestoredFromShownIds() throws Exception {
        assertEquals("Jelly Run", title(load(app)));
        // A second load right after a post is held back by the interval.
        assertNull(load(app));
        // Twenty-three hours after the last show is still inside the interval, so the next load
        // also posts nothing.
        dayStarted(ADLimitConfigMgr.KEY_NO_SHOW_TIME, 23);
        assertNull(load(app));
        // Once the interval has passed, the index advances to the second entry and then wraps back
        // to the first.
        assertEquals("Moto Hill", title(loadNextDay()));
        assertEquals("Jelly Run", title(loadNextDay()));
        // Both stored ids were shown: new entries after them start at the third.
        store(app, "7|Jelly Run|Watch for coins|" + icon, "8|Moto Hill|Climb the hills|" + icon,
                "9|Fruit Slice|Slice it|" + icon);
        // The ids 7 and 8 were both shown, so the first unshown entry, at position 2, becomes the
        // next index.
        assertEquals(2, ADLimitConfigMgr.getNOShowIndex(app));
        assertEquals("Fruit Slice", title(loadNextDay()));
    }

    @Test
    public void iconThatFailsToLoadShowsTheDefaultIcon() throws Exception {
        // The first entry's icon URL points at a file that does not exist. The second entry keeps
        // the working icon so the two results can be compared.
        store(app, "7|Jelly Run|Watch for coins|file:///no/such/icon.png", "8|Moto Hill|Climb the hills|" + icon);
        Bitmap shown = icon(app, load(app));
        Bitmap fallback = ((BitmapDrawable) app.getResources().getDrawable(R.drawable.defualt_notification_icon)).getBitmap();
        // sameAs compares pixels, so the shown icon must be the app's default notification
        // drawable itself.
        assertTrue(shown.sameAs(fallback));
        // The next day's post uses the second entry, whose icon loads, so its icon differs from
        // the fallback.
        assertFalse(icon(app, loadNextDay()).sameAs(fallback));
    }

    @Test
    public void videoNotPlayableIsLoadedFirstAndATimeoutBeforeItPostsNothing() throws Exception {
        config("no_timeout", 0);
        assertFalse(DuVideoAdsManager.getVideoAd(app, Constant.VIDEO_AD_PID).isAdPlayable());
        assertNull(load(app));
        // The load that timed out still left the video ad loaded and playable.
        assertTrue(DuVideoAdsManager.getVideoAd(app, Constant.VIDEO_AD_PID).isAdPlayable());
        config("no_timeout", 10);
        // A timeout of 10 is enough for the video that is already loaded. A plain load works here
        // because the timed-out load posted nothing, so no interval is running.
        assertNotNull(load(app));
    }
}
