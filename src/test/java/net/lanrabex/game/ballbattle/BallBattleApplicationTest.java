/*
 * Tells whether the Application's onCreate started the ad network by faking the current process
 * name and then trying to load an interstitial: a load that ends ready means the network has
 * placements. Before each test the static placements field of DuAdNetwork is cleared by
 * reflection, so a start from an earlier test cannot carry over.
 */
package net.lanrabex.game.ballbattle;

import static net.lanrabex.game.ballbattle.Person.startGame;
import static net.lanrabex.game.ballbattle.Person.waitForAds;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.duapps.ad.base.DuAdNetwork;

import net.lanrabex.game.ballbattle.manager.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

/** The Application from the manifest starts the ad network in the main process only. */
@RunWith(RobolectricTestRunner.class)
public class BallBattleApplicationTest {
    private Application app;

    @Before
    public void stopTheAdNetwork() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field placements = DuAdNetwork.class.getDeclaredField("placements");
        placements.setAccessible(true);
        placements.set(null, null);
    }

    /**
     * Lists a single running process with this app's own pid under the given name, then calls
     * onCreate again, so onCreate runs while that name is the only process the ActivityManager
     * reports.
     */
    private void runIn(String processName) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = android.os.Process.myPid();
        process.processName = processName;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        app.onCreate();
    }

    private boolean interstitialLoads() throws Exception {
        AdManager ads = AdManager.getInstance(startGame());
        ads.loadInterstitial();
        waitForAds();
        return ads.isInterstitialReady();
    }

    @Test
    public void mainProcessStartsTheAdNetwork() throws Exception {
        assertTrue(app instanceof BallBattleApplication);
        runIn(app.getPackageName());
        assertTrue(interstitialLoads());
    }

    @Test
    public void otherProcessLeavesTheAdNetworkStopped() throws Exception {
        // The ":remote" suffix gives a second process name for the same package; the test expects
        // no load to succeed there.
        runIn(app.getPackageName() + ":remote");
        assertFalse(interstitialLoads());
    }
}
