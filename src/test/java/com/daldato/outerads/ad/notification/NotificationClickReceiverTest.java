/*
 * Tests what follows a tap on the notification ad. The click broadcast reaches
 * NotificationClickReceiver, the video ad is played, and a result saying whether it was watched to
 * the end is collected in videoResults. press, with a label such as Watch to the end or Close,
 * stands for the viewer's choice, and waitForAds lets the ad work finish. When the video never
 * loads, the receiver's timeout runs on a thread named no. runTimeoutThread idles that thread
 * after the shadow clock has been moved forward.
 */
package com.daldato.outerads.ad.notification;

import static com.daldato.outerads.NotificationAds.iconUrl;
import static com.daldato.outerads.NotificationAds.load;
import static com.daldato.outerads.NotificationAds.store;
import static com.daldato.outerads.NotificationAds.tap;
import static com.daldato.outerads.NotificationAds.videoResults;
import static com.daldato.outerads.OuterAds.config;
import static net.lanrabex.game.ballbattle.Person.press;
import static net.lanrabex.game.ballbattle.Person.waitForAds;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.daldato.outerads.Constant;
import com.daldato.outerads.NotificationAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** A tap on the posted notification ad: the video plays and its result is broadcast. */
@RunWith(RobolectricTestRunner.class)
public class NotificationClickReceiverTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = NotificationAds.start();
        // One stored entry is enough, since each test taps the first notification that gets
        // posted.
        store(app, "7|Jelly Run|Watch for coins|" + iconUrl(app));
    }

    /** Lets the receiver's timeout thread run what is due; the broadcast arrives on the main looper. */
    private static void runTimeoutThread() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only the looper of the thread named no is idled, and every other looper is left
            // alone.
            if (looper.getThread().getName().equals("no")) {
                try {
                    // idle runs only the tasks that are due under the shadow clock, so the timeout
                    // fires only once the clock has passed it.
                    shadowOf(looper).idle();
                } catch (IllegalStateException quit) {
                    // a receiver that is done quit its thread
                }
            }
        }
        waitForAds();
    }

    @Test
    public void tapPlaysTheVideoAndBroadcastsItsResult() throws Exception {
        tap(load(app));
        press("Watch to the end");
        // Exactly one result is expected for one tap, so a duplicate broadcast would fail this
        // check.
        assertEquals(Collections.singletonList(true), videoResults);
    }

    @Test
    public void closingTheVideoEarlyBroadcastsFalse() throws Exception {
        tap(load(app));
        press("Close");
        assertEquals(Collections.singletonList(false), videoResults);
    }

    @Test
    public void videoThatNeverLoadsBroadcastsFalseAfterTheDefaultTenSeconds() throws Exception {
        config("no_user_type", 0);
        // VIDEO_AD_PID is static, so pid 20002 stays in effect for every later use in this
        // process.
        Constant.VIDEO_AD_PID = 20002;
        // The click action is sent explicitly to the receiver class, just as the posted
        // notification's tap sends it.
        app.sendBroadcast(new Intent("game.notification.click").setClass(app, NotificationClickReceiver.class));
        waitForAds();
        // Nine seconds is short of the ten-second default, so no result has been broadcast yet.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(9));
        runTimeoutThread();
        assertEquals(Collections.emptyList(), videoResults);
        // The tenth second fires the timeout, which broadcasts false.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        runTimeoutThread();
        assertEquals(Collections.singletonList(false), videoResults);
    }

    @Test
    public void videoThatLoadsAfterTheTimeoutGivesTheNextTapOneResult() throws Exception {
        // Android makes a receiver for each broadcast; the first one's video loads after its timeout.
        Intent click = new Intent("game.notification.click");
        new NotificationClickReceiver().onReceive(app, click);
        // Ten seconds times out the first receiver, and it broadcasts false.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        runTimeoutThread();
        new NotificationClickReceiver().onReceive(app, click);
        waitForAds();
        press("Watch to the end");
        // The order is false and then true. The first receiver's late-loading video yields only
        // the second tap's true result and no extra entry.
        assertEquals(Arrays.asList(false, true), videoResults);
    }
}
