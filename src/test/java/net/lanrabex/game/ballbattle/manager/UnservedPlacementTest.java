/*
 * Makes the same AdManager calls as the served tests, but with placement ids the SDK has no ads
 * for. It expects every load to leave its ad not ready and every show to put no dialog on screen.
 */
package net.lanrabex.game.ballbattle.manager;

import static net.lanrabex.game.ballbattle.Person.shownAd;
import static net.lanrabex.game.ballbattle.Person.startGame;
import static net.lanrabex.game.ballbattle.Person.unityMessages;
import static net.lanrabex.game.ballbattle.Person.waitForAds;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DAP_* ids here (set by the pom's second surefire run) are placements the SDK does not serve. */
@RunWith(RobolectricTestRunner.class)
public class UnservedPlacementTest {
    private AdManager ads;

    @Before
    public void setUp() throws Exception {
        ads = AdManager.getInstance(startGame());
    }

    @Test
    public void interstitialStaysNotReadyAndShowsNothing() {
        ads.loadInterstitial();
        waitForAds();
        assertFalse(ads.isInterstitialReady());
        ads.showInterstitial();
        assertNull(shownAd());
    }

    @Test
    public void rewardIsNotShown() {
        ads.loadVideoAd();
        waitForAds();
        assertFalse(ads.isRewardReady());
        ads.showRewardAd("ad_reward_coins", "coins");
        waitForAds();
        assertNull(shownAd());
        // A reward that never shows must send no message to Unity, not even the opened or fail
        // ones.
        assertTrue(unityMessages().isEmpty());
    }

    @Test
    public void bannerAndExitAdStayEmpty() {
        ads.loadBanner();
        ads.loadExitAd();
        // A single idle runs both posted loads.
        waitForAds();
        assertFalse(ads.isBannerReady());
        ads.showExitAd();
        assertNull(shownAd());
    }
}
