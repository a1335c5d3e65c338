/*
 * Tests FacebookVideoLoader through the statuses it sends, which Videos.next takes by number.
 * Status 3 carries a ready AdProvider, status 1 follows a show, status 2 carries the AdResult, and
 * status 4 marks a load error. startLoader starts the module, can save a Facebook placement for
 * the pid, and then inits a loader on a fresh Activity whose statuses the tests listen to.
 * OuterAds.reported returns the events that were sent, together with their fields.
 */
package com.duapps.ad.videocache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.daldato.outerads.OuterAds;
import com.duapps.ad.video.AdResult;

import net.lanrabex.game.ballbattle.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FacebookVideoLoaderTest {

    /** A loader on the game's Activity for a pid, whose Facebook placement is saved unless given. */
    private static Activity startLoader(int pid, String fbid) throws Exception {
        Videos.start(null);
        if (fbid != null) {
            // The key is fbid followed by the pid, for example fbid20011 in the failing-load test.
            VideoPrefs.putString("fbid" + pid, fbid);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Videos.listen(new FacebookVideoLoader(activity, pid)).init(activity, null);
        return activity;
    }

    @Test
    public void aLoadedVideoIsShownAndWatchedForItsReward() throws Exception {
        Activity activity = startLoader(Videos.FACEBOOK, null);
        AdProvider provider = (AdProvider) Videos.next(3);
        assertTrue(provider.isReady());
        provider.show(activity, Videos.FACEBOOK);
        // Showing the ad uses up the ready video. Status 1 carries no data, and the provider is no
        // longer ready.
        assertNull(Videos.next(1));
        assertFalse(provider.isReady());
        Person.press("Watch to the end");
        assertTrue(((AdResult) Videos.next(2)).isSuccessfulView());
        // The load reports code 200. The second show_status is 2 for a view watched to the end,
        // and the show event carries the placement as its sid.
        assertEquals(200, OuterAds.reported("load").get(0).getInt("code"));
        assertEquals(2, OuterAds.reported("show_status").get(1).getInt("status"));
        assertEquals(Videos.FACEBOOK, OuterAds.reported("show").get(0).getInt("sid"));
    }

    @Test
    public void aVideoClosedEarlyGivesNoRewardAndTheNextOneLoads() throws Exception {
        Activity activity = startLoader(Videos.FACEBOOK, null);
        ((AdProvider) Videos.next(3)).show(activity, Videos.FACEBOOK);
        Videos.next(1);
        // Tapping the playing ad before closing it produces a click event on the facebook channel.
        Person.tapAd();
        Person.press("Close");
        assertFalse(((AdResult) Videos.next(2)).isSuccessfulView());
        // Closing early gives a second show_status of 3 instead of 2.
        assertEquals(3, OuterAds.reported("show_status").get(1).getInt("status"));
        assertEquals("facebook", OuterAds.reported("click").get(0).getString("ch"));
        // One second later the next video has loaded and is ready.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(((AdProvider) Videos.next(3)).isReady());
    }

    @Test
    public void aFailedLoadIsRetriedSixTimes20SecondsApart() throws Exception {
        startLoader(20011, "not_a_placement");
        // Seven load errors are each taken as status 4 and followed by a 20-second step, which
        // covers the first load plus six retries.
        for (int errors = 1; errors <= 7; errors++) {
            Videos.next(4);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        }
        // After the seventh failure nothing more is sent, and the seventh load event carries code
        // 1001.
        assertTrue(Videos.quiet());
        assertEquals(1001, OuterAds.reported("load").get(6).getInt("code"));
    }
}
