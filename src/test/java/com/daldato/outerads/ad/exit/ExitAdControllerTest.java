/*
 * Runs the exit ad controller through the DU SDK's calls. Before each test, OuterAds.start clears
 * the controller's singleton, so getInstance builds a fresh one, which is then given the
 * application. fillAndRead drives one fill, lets the SDK's answer arrive through waitForAds, and
 * reads the cache. The tests cover a single read per fill, the local and remote switches, the
 * protect period and the daily show limit.
 */
package com.daldato.outerads.ad.exit;

import static com.daldato.outerads.OuterAds.config;
import static com.daldato.outerads.OuterAds.dayStarted;
import static net.lanrabex.game.ballbattle.Person.waitForAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.OuterAds;
import com.duapps.ad.entity.strategy.NativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The exit ad controller as the DU SDK calls it: init, fill and getCache under its rules. */
@RunWith(RobolectricTestRunner.class)
public class ExitAdControllerTest {
    private Application app;
    private ExitAdController controller;

    @Before
    public void setUp() throws Exception {
        app = OuterAds.start();
        controller = ExitAdController.getInstance();
        controller.init(app);
    }

    /**
     * Returns null whenever a rule holds the fill back. Because getCache hands an ad out only
     * once, every check needs its own fill.
     */
    private NativeAd fillAndRead() {
        controller.fill();
        waitForAds();
        return controller.getCache();
    }

    @Test
    public void fillCachesTheExitAdForOneRead() {
        NativeAd ad = fillAndRead();
        assertNotNull(ad);
        assertEquals("Fruit Slice", ad.getAdTitle());
        assertNull("handed out once", controller.getCache());
    }

    @Test
    public void switchesOffFillNothing() {
        ADLimitConfigMgr.setEXSwitch(app, false);
        assertNull(fillAndRead());
        ADLimitConfigMgr.setEXSwitch(app, true);
        // With the local switch back on, the organic users' remote switch alone now blocks the
        // fill.
        config("ex_switch_organic", false);
        assertNull(fillAndRead());
        // Only the organic key was written, so the switch for other users keeps its default, which
        // this step shows is on.
        ADLimitConfigMgr.setIsOrganicUser(app, false);
        assertNotNull("the other users' switch is on", fillAndRead());
    }

    @Test
    public void protectPeriodAndDayLimitHoldTheFill() {
        // A protect period of 2 h blocks at once, and advancing the clock by exactly 2 h is enough
        // to lift it.
        config("ex_pro_time_organic", 2);
        assertNull(fillAndRead());
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        assertNotNull(fillAndRead());

        config("ex_show_limit_organic", 1);
        // Starting the day now with the count already at the limit of 1 blocks the fill.
        ADLimitConfigMgr.setEXBeginTimeOfDay(app);
        ADLimitConfigMgr.setEXShowCounts(app, 1);
        assertNull(fillAndRead());
        // Moving the day start 25 h back puts it more than a day in the past, so the next fill
        // starts a new day.
        dayStarted("ex_begin", 25);
        assertNotNull("a new day resets the count", fillAndRead());
        // The count is 0 after a successful fill and read, so neither fill nor getCache counts a
        // show.
        assertEquals(0, ADLimitConfigMgr.getEXShowCounts(app));
    }
}
