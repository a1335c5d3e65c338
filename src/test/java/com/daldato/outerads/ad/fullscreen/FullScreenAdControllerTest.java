/*
 * Drives the full-screen ad controller through the DU SDK's calls. Each test starts from
 * OuterAds.start, which also quits the background looper of an earlier controller. load asks for
 * the ad, runs the due check on the controller's background looper, then lets the SDK answer on
 * the main looper. nextCheck advances the clock one interval so the next scheduled check becomes
 * due. Outcomes are the "cnt" values of "fsacc" events: "200" for a successful load, "fsasf" codes
 * for skips and failures, or the SDK's error code. overlay() finds the window whose first child is
 * a BaseCardView.
 */
package com.daldato.outerads.ad.fullscreen;

import static com.daldato.outerads.OuterAds.config;
import static com.daldato.outerads.OuterAds.dayStarted;
import static com.daldato.outerads.OuterAds.fullScreenOutcomes;
import static com.daldato.outerads.OuterAds.overlay;
import static com.daldato.outerads.OuterAds.reported;
import static com.daldato.outerads.OuterAds.runFullScreenCheck;
import static net.lanrabex.game.ballbattle.Person.waitForAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.Constant;
import com.daldato.outerads.OuterAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** The full-screen ad as the DU SDK starts it: the check, the overlay, the skips and their reasons. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenAdControllerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = OuterAds.start();
    }

    /** The first check, which runs at once, and the SDK's answer to it. */
    private void load() throws Exception {
        // loadFullScreenAd only schedules the check on the background handler. Idling that looper
        // runs it, and waitForAds then delivers the SDK's answer.
        FullScreenAdController.getInstance().loadFullScreenAd(app);
        runFullScreenCheck();
        waitForAds();
    }

    /** The check that follows, one interval (6 h by default) later. */
    private void nextCheck() throws Exception {
        // Idling a looper runs only messages that are already due, so the clock has to move first
        // for the delayed check to run.
        ShadowSystemClock.advanceBy(Duration.ofHours(6));
        runFullScreenCheck();
        waitForAds();
    }

    @Test
    public void loadShowsTheCardOverlayAndCountsIt() throws Exception {
        load();

        ViewGroup overlay = overlay();
        assertNotNull(overlay);
        assertEquals("dap", reported("fsas").get(0).getString("fsass"));
        assertEquals(Collections.singletonList("200"), fullScreenOutcomes());
        // A shown overlay adds one to the day's count and stamps the last show time.
        assertEquals(1, ADLimitConfigMgr.getFSShowCounts(app));
        assertTrue(ADLimitConfigMgr.getFSLastShowTime(app) > 0);
    }

    @Test
    public void switchesOffSkipAndOnlyTheRemoteOneReports() throws Exception {
        ADLimitConfigMgr.setFSSwitch(app, false);
        load();
        // With the local switch off, no "fsacc" event is reported at all, unlike every other skip.
        assertEquals("the local switch skips silently", Collections.emptyList(), fullScreenOutcomes());

        ADLimitConfigMgr.setFSSwitch(app, true);
        config("fs_switch_organic", false);
        nextCheck();
        // The remote organic switch being off is reported as "fsasf1".
        assertEquals(Collections.singletonList("fsasf1"), fullScreenOutcomes());

        ADLimitConfigMgr.setIsOrganicUser(app, false);
        nextCheck();
        assertEquals("the other users' switch is on", Arrays.asList("fsasf1", "200"), fullScreenOutcomes());
        assertNotNull(overlay());
    }

    @Test
    public void noPlacementIdSchedulesNothing() throws Exception {
        // With placement id 0, neither the first check nor one an interval later reports anything,
        // so no check runs.
        Constant.FULLSCREEN_AD_SID = 0;
        load();
        nextCheck();
        assertEquals(Collections.emptyList(), fullScreenOutcomes());
    }

    @Test
    public void protectPeriodSkipsUntilTheAppWasUsedLongEnough() throws Exception {
        // Trace for a 7 h protect period: at 0 h and at 6 h of use the check reports "fsasf2", and
        // at 12 h it shows.
        config("fs_pro_time_organic", 7);
        load();
        assertEquals(Collections.singletonList("fsasf2"), fullScreenOutcomes());
        nextCheck();
        assertEquals("6 h of use is still inside 7 h", Arrays.asList("fsasf2", "fsasf2"), fullScreenOutcomes());
        nextCheck();
        assertEquals(Arrays.asList("fsasf2", "fsasf2", "200"), fullScreenOutcomes());
    }

    @Test
    public void dayLimitSkipsUntilTheDayIsOver() throws Exception {
        // With a limit of 1, the first check shows and the next reports "fsasf3".
        config("fs_show_limit_organic", 1);
        load();
        assertNotNull(overlay());
        nextCheck();
        assertEquals(Arrays.asList("200", "fsasf3"), fullScreenOutcomes());

        // Moving the day start 25 h back starts a new day, so the show goes ahead and the count
        // restarts at 1.
        dayStarted("fs_begin", 25);
        nextCheck();
        assertEquals(Arrays.asList("200", "fsasf3", "200"), fullScreenOutcomes());
        assertEquals("a new day counts from 1", 1, ADLimitConfigMgr.getFSShowCounts(app));
    }

    @Test
    public void noNetworkScreenOffOrLockedSkip() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // Each condition is undone before the next check, so each skip comes from one cause: no
        // network gives "fsasf4", and both a non-interactive screen and a locked keyguard give
        // "fsasf5".
        shadowOf(cm).setActiveNetworkInfo(null);
        load();
        shadowOf(cm).setActiveNetworkInfo(connected);

        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(pm).setIsInteractive(false);
        nextCheck();
        shadowOf(pm).setIsInteractive(true);
        shadowOf(km).setKeyguardLocked(true);
        nextCheck();

        assertEquals(Arrays.asList("fsasf4", "fsasf5", "fsasf5"), fullScreenOutcomes());
        assertNull(overlay());
    }

    @Test
    public void failedLoadReportsItsCodeThenFsasf6() throws Exception {
        // This placement is not listed in assets/dap_ads.json, so the SDK's error code 1001 is
        // reported first, then "fsasf6".
        Constant.FULLSCREEN_AD_SID = OuterAds.NOT_SERVED;
        load();
        assertEquals(Arrays.asList("1001", "fsasf6"), fullScreenOutcomes());
        assertNull(overlay());
    }

    @Test
    public void withoutOverlayPermissionNothingIsAdded() throws Exception {
        // Both loads succeed ("200"). The refused overlay setting then reports "fsasf9" and the
        // denied permission "fsasf8", and since no overlay is added, no show is counted.
        ShadowSettings.setCanDrawOverlays(false);
        load();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).denyPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        nextCheck();

        assertEquals(Arrays.asList("200", "fsasf9", "200", "fsasf8"), fullScreenOutcomes());
        assertNull(overlay());
        assertEquals("no show is counted", 0, ADLimitConfigMgr.getFSShowCounts(app));
        assertEquals(0, ADLimitConfigMgr.getFSLastShowTime(app));
    }

    @Test
    public void overlayClosesOnBackHomeScreenOffAndClick() throws Exception {
        // A limit of 10 keeps the day limit from stopping any of the four shows in this test.
        config("fs_show_limit_organic", 10);
        load();
        // Only some close-system-dialogs reasons close the overlay: "assist" leaves it open, while
        // "homekey" below closes it.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "assist"));
        waitForAds();
        assertNotNull("another reason leaves it", overlay());
        overlay().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull("back", overlay());

        // Each later check shows a fresh overlay, so each way of closing is tested on its own
        // overlay.
        nextCheck();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        waitForAds();
        assertNull("home", overlay());

        nextCheck();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        waitForAds();
        assertNull("screen off", overlay());

        nextCheck();
        overlay().getChildAt(0).performClick();
        assertNull("click", overlay());
        // The click is reported under "fsac", with the ad's source "dap" as "fsacs".
        assertEquals("dap", reported("fsac").get(0).getString("fsacs"));
    }

    @Test
    public void admobAndFacebookAdsShowAsTheirInterstitials() throws Exception {
        for (int pid : new int[] {OuterAds.FULL_SCREEN_ADMOB, OuterAds.FULL_SCREEN_FACEBOOK}) {
            // start() resets the placement id to FULL_SCREEN, so the id under test has to be set
            // after it. Each pass also gets a fresh controller and background looper.
            OuterAds.start();
            Constant.FULLSCREEN_AD_SID = pid;
            FullScreenAdController.getInstance().loadFullScreenAd(app);
            nextCheck();
            Dialog shown = ShadowDialog.getLatestDialog();
            assertTrue(shown.isShowing());
            // Both interstitials are clicked, yet the assertions below find a single "fsac" event.
            shadowOf((android.app.AlertDialog) shown).getView().performClick();
            shown.dismiss();
        }
        assertNull(overlay());
        assertEquals("admobis", reported("fsas").get(0).getString("fsass"));
        assertEquals("fbis", reported("fsas").get(1).getString("fsass"));
        assertEquals("only admobis clicks are reported", 1, reported("fsac").size());
        assertEquals("admobis", reported("fsac").get(0).getString("fsacs"));
    }

    @Test
    public void loadCancelDropsTheLoadInProgress() throws Exception {
        FullScreenAdController controller = FullScreenAdController.getInstance();
        controller.loadFullScreenAd(app);
        runFullScreenCheck();
        // Cancelling after the check has run but before waitForAds delivers the SDK's answer
        // leaves no overlay and no "200".
        controller.loadCancel();
        waitForAds();

        assertNull(overlay());
        assertFalse(fullScreenOutcomes().contains("200"));
    }
}
