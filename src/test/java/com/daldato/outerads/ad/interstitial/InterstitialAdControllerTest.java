/*
 * Drives the outer interstitial through the DU SDK's calls. setUp starts the outer ads, which
 * clears the controller's singleton and sets the placement, builds a plain Activity as the game,
 * and inits a fresh controller. loadAndNotify loads with a callback, lets the SDK's fill arrive,
 * asks for the ad to be shown, and builds the Activity it started. calls records the callback
 * events in order; skips reads the "cnt" of each "isac" event.
 */
package com.daldato.outerads.ad.interstitial;

import static com.daldato.outerads.OuterAds.config;
import static com.daldato.outerads.OuterAds.dayStarted;
import static com.daldato.outerads.OuterAds.reported;
import static com.daldato.outerads.OuterAds.startedActivity;
import static net.lanrabex.game.ballbattle.Person.waitForAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.Constant;
import com.daldato.outerads.OuterAds;
import com.daldato.outerads.ad.view.ADInterstitialCardView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The outer interstitial as the DU SDK calls it: init, loadAd, notifyInterstitialAd and the Activity. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdControllerTest {
    private Application app;
    private Activity game;
    private InterstitialAdController controller;
    private final List<String> calls = new ArrayList<>();
    /**
     * Each callback appends its name to calls, so the tests can assert the exact order of events.
     */
    private final OnAdCallBack callBack = new OnAdCallBack() {
        @Override
        public void onAdClick() {
            calls.add("click");
        }

        @Override
        public void onAdDismiss() {
            calls.add("dismiss");
        }

        @Override
        public void onAdLoaded() {
            calls.add("loaded");
        }
    };

    @Before
    public void setUp() throws Exception {
        app = OuterAds.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        controller = InterstitialAdController.getInstance(app);
        controller.init();
    }

    /** loadAd, the SDK's fill, then notifyInterstitialAd: the Activity it started, or null. */
    private Activity loadAndNotify() throws Exception {
        controller.loadAd(callBack);
        waitForAds();
        controller.notifyInterstitialAd(game);
        // startedActivity takes the next started intent off the queue, so each started Activity is
        // read only once.
        return startedActivity(game);
    }

    private static ADInterstitialCardView card(Activity shown) {
        // The card is the first child of the Activity's content view.
        return (ADInterstitialCardView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
    }

    private List<String> skips() throws Exception {
        List<String> reasons = new ArrayList<>();
        for (JSONObject event : reported("isac")) {
            reasons.add(event.getString("cnt"));
        }
        return reasons;
    }

    @Test
    public void shownCardsClickReachesTheCallBackThenDismisses() throws Exception {
        Activity shown = loadAndNotify();
        assertTrue(shown instanceof InterstitialAdActivity);
        assertEquals(Collections.singletonList("loaded"), calls);
        // Only "loaded" has fired by the time the Activity is built, and the show is already
        // counted.
        assertEquals(1, ADLimitConfigMgr.getISShowCounts(app));

        card(shown).performClick();
        // A click on the card fires click and then dismiss, and finishes the Activity.
        assertEquals(Arrays.asList("loaded", "click", "dismiss"), calls);
        assertTrue(shown.isFinishing());
        assertEquals("dap", reported("iac").get(0).getString("iacs"));
    }

    @Test
    public void closeAndBackDismissOnce() throws Exception {
        Activity shown = loadAndNotify();
        ViewGroup card = card(shown);
        // Clicks the card's last child; together with back, it fires dismiss once each and never
        // click.
        card.getChildAt(card.getChildCount() - 1).performClick();
        assertTrue(shown.isFinishing());

        shown = loadAndNotify();
        shown.onBackPressed();
        assertEquals(Arrays.asList("loaded", "dismiss", "loaded", "dismiss"), calls);
    }

    @Test
    public void notifyShowsOncePerLoad() throws Exception {
        loadAndNotify();
        // Without a new load, a second notify returns false and starts nothing.
        assertFalse(controller.notifyInterstitialAd(game));
        assertNull(startedActivity(game));

        controller.loadAd(callBack);
        waitForAds();
        assertTrue(controller.notifyInterstitialAd(game));
        assertFalse("before the Activity takes the ad", controller.notifyInterstitialAd(game));
        assertTrue(startedActivity(game) instanceof InterstitialAdActivity);
        // Two notify calls after one load started exactly one Activity.
        assertNull(startedActivity(game));
    }

    @Test
    public void noValidAdReportsIasf2() throws Exception {
        controller.loadAd(callBack);
        // Asking before the fill has arrived counts as the first of the two "iasf2" skips below.
        assertFalse("the fill has not arrived", controller.notifyInterstitialAd(game));

        // Restarting clears the singleton, so getInstance builds a controller that takes the
        // unserved placement at init.
        OuterAds.start();
        Constant.interstitialSid = OuterAds.NOT_SERVED;
        controller = InterstitialAdController.getInstance(app);
        controller.init();
        assertNull(loadAndNotify());
        assertEquals(Arrays.asList("iasf2", "iasf2"), skips());
        // No callback fires, not even "loaded", when no ad is filled.
        assertEquals(Collections.emptyList(), calls);
    }

    @Test
    public void switchNetworkProtectAndLimitSkipTheFill() throws Exception {
        config("is_switch_organic", false);
        assertNull(loadAndNotify());
        config("is_switch_organic", true);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(loadAndNotify());
        shadowOf(cm).setActiveNetworkInfo(connected);

        config("is_pro_time_organic", 1);
        assertNull(loadAndNotify());
        // A 1 h protect period blocks; after 1 h of use the ad shows, and its show fills the limit
        // of 1 set next.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        assertTrue("the app was used for the protect period", loadAndNotify() instanceof InterstitialAdActivity);

        config("is_show_limit_organic", 1);
        assertNull(loadAndNotify());
        // Moving the day start 25 h back begins a new day, so the count no longer blocks.
        dayStarted("is_begin", 25);
        assertTrue("a new day", loadAndNotify() instanceof InterstitialAdActivity);

        // One skip reason per blocked step, in order: switch off, no network, protect period, day
        // limit.
        assertEquals(Arrays.asList("iasf4", "iasf1", "iasf5", "iasf3"), skips());
    }

    @Test
    public void noPlacementIdLoadsNothing() throws Exception {
        Constant.interstitialSid = 0;
        // init runs again so the controller takes placement id 0. Unlike the other skips, no
        // "isac" event is reported.
        controller.init();
        assertNull(loadAndNotify());
        assertEquals(Collections.emptyList(), skips());
    }
}
