/*
 * Drives AdManager on a freshly started game Activity against placements the SDK serves. It checks
 * the ready flags, the dialogs on screen and the log lines that record what happened:
 * AdEventTracker for tracked events and UnityPlayer for messages to Unity's scripts. Ad callbacks
 * are posted to the main looper, so the tests call waitForAds before checking a result.
 */
package net.lanrabex.game.ballbattle.manager;

import static net.lanrabex.game.ballbattle.Person.press;
import static net.lanrabex.game.ballbattle.Person.shownAd;
import static net.lanrabex.game.ballbattle.Person.startGame;
import static net.lanrabex.game.ballbattle.Person.unityMessages;
import static net.lanrabex.game.ballbattle.Person.waitForAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.duapps.ad.games.MoreGamesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game's ad calls on AdManager, with placement ids that the SDK serves. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private Activity game;
    private AdManager ads;

    @Before
    public void setUp() throws Exception {
        game = startGame();
        ads = AdManager.getInstance(game);
    }

    /**
     * Keeps the text after the first "key:" in each message, so a message ending
     * "key:ad_banner_show" gives ad_banner_show. A message with no "key:" gives indexOf -1, so
     * substring(3) keeps all but its first three characters.
     */
    private static List<String> sentEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdEventTracker")) {
            events.add(item.msg.substring(item.msg.indexOf("key:") + 4));
        }
        return events;
    }

    @Test
    public void bannerLoadsShowsAndItsClickSendsAnEvent() {
        // The debug flag is static and shared with the other tests, so this test turns it on for
        // its body and off again at the end.
        DebugFlags.debugEnabled = true;
        assertFalse(ads.isBannerReady());
        ads.loadBanner();
        assertFalse("ready only once the SDK answers", ads.isBannerReady());
        waitForAds();
        assertTrue(ads.isBannerReady());

        ads.showBanner();
        ((ViewGroup) ads.getBannerView()).getChildAt(0).performClick();
        // The show event must be logged before the click event, and no other events may appear.
        assertEquals(Arrays.asList("ad_banner_show", "ad_banner_click"), sentEvents());
        DebugFlags.debugEnabled = false;
    }

    @Test
    public void dismissedInterstitialTellsUnityThenReloads() {
        ads.loadInterstitial();
        waitForAds();
        assertTrue(ads.isInterstitialReady());

        ads.showInterstitial();
        assertNotNull(shownAd());
        shownAd().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs main-looper tasks one at a time, at most 10, until the first Unity message arrives.
        // This lets the check below see the state between the dismiss and the reload, which a full
        // idle would already have gone past.
        for (int task = 0; task < 10 && unityMessages().isEmpty(); task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse("the shown ad is used while the next one loads", ads.isInterstitialReady());
        waitForAds();

        assertNull(shownAd());
        assertEquals(Arrays.asList("Player.InterstitialCloseCalledBack()"), unityMessages());
        assertTrue("reloaded after the dismiss", ads.isInterstitialReady());
        ads.showInterstitial();
        assertNotNull("the reloaded ad shows", shownAd());
    }

    @Test
    public void videoWatchedToTheEndRewardsAndLoadsTheNext() {
        ads.loadVideoAd();
        waitForAds();
        assertTrue(ads.isRewardReady());

        ads.showRewardAd("ad_reward_coins", "coins");
        assertFalse("a video plays once", ads.isRewardReady());
        press("Watch to the end");

        // The expected order is opened, continue button hidden, then the reward result; the
        // early-close test differs only in this last message.
        assertEquals(Arrays.asList("Player.setAdsOpened()", "Player.hideContinueButton()", "Player.rewardSuccess()"),
                unityMessages());
        assertTrue("a new video loaded after the end", ads.isRewardReady());
    }

    @Test
    public void videoClosedEarlyFailsTheRewardAndLoadsTheNext() {
        ads.loadVideoAd();
        waitForAds();

        ads.showRewardAd("ad_reward_coins", "coins");
        press("Close");

        assertEquals(Arrays.asList("Player.setAdsOpened()", "Player.hideContinueButton()", "Player.rewardFail()"),
                unityMessages());
        assertTrue(ads.isRewardReady());
    }

    @Test
    public void exitAdCancelStaysMoreGamesOpensTheListExitFinishes() {
        ads.showExitAd();
        assertNull("nothing before loadExitAd", shownAd());
        ads.loadExitAd();
        waitForAds();

        ads.showExitAd();
        press("Cancel");
        assertFalse(game.isFinishing());
        // Cancel must neither finish the Activity nor start another one.
        assertNull(shadowOf(game).getNextStartedActivity());

        ads.showExitAd();
        press("More games");
        Intent started = shadowOf(game).getNextStartedActivity();
        // More games is expected to start MoreGamesActivity by its explicit component while the
        // game stays open.
        assertEquals(MoreGamesActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(game.isFinishing());

        ads.showExitAd();
        press("Exit");
        // Of the three choices, only Exit is expected to finish the game.
        assertTrue(game.isFinishing());
    }
}
