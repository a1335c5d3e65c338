/*
 * Tests VideoSdk.init and its config puller through Videos.start, which resets the module and
 * waits for the first pull from the local server. init reads the video entries of a JSON, saves
 * their ids by pid, registers the activity callbacks and creates the cache directory. The puller
 * saves the slot configs and the server and client times. It pulls again once 8 hours of the
 * shadow clock have passed since the stored client time.
 */
package com.duapps.ad.videocache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.function.ThrowingRunnable;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class VideoSdkTest {
    /**
     * With an empty config, the server holds no slot config at all.
     */
    private static final JSONObject CONFIG = new JSONObject();

    @Test
    public void initSavesTheIdsRegistersTheCallbacksAndSetsUpTheCache() throws Exception {
        Application app = Videos.start(CONFIG);
        // The ids come from assets/dap_ads.json. Only SLOT has vg and am ids, and both placements
        // are enabled.
        assertEquals("ballbattle_rewarded", VideoSdk.getFbid(Videos.FACEBOOK));
        assertEquals("vg_10010", VideoSdk.getVgid(Videos.SLOT));
        assertEquals("am_10010", VideoSdk.getAmid(Videos.SLOT));
        assertEquals("ut_ballbattle", VideoSdk.getUtGid());
        assertArrayEquals(new String[] {"vg_10010"}, VideoSdk.getAllVgids());
        assertEquals(new HashSet<>(Arrays.asList(Videos.SLOT, Videos.FACEBOOK)), VideoSdk.getEnabledPids());
        assertTrue(ActivityMonitor.callbacksRegistered);
        // The hidden video directory exists under the app's cache directory once init has run.
        assertTrue(new File(app.getCacheDir(), ".ducache/.video").isDirectory());
    }

    @Test
    public void theConfigIsPulledSavedAndPulledAgain8HoursLater() throws Exception {
        Videos.start(new JSONObject("{\"download\":{\"only_wifi\":true}}"));
        assertEquals("{\"download\":{\"only_wifi\":true}}", VideoSdk.getVideoConfig(Videos.SLOT));
        // A pid with no config returns an empty string, not null.
        assertEquals("", VideoSdk.getVideoConfig(Videos.FACEBOOK));
        assertTrue(System.currentTimeMillis() - VideoSdk.getVideoServerTime() < 5000);
        assertTrue(System.currentTimeMillis() - VideoSdk.getVideoClientTime() < 5000);
        // The first pull asks for env prod and both pids, with the comma encoded as %2C and ls set
        // to 0.
        assertEquals("/vsdk/config?env=prod&pids=10010%2C10011&ls=0", Videos.server.requests().get(0));

        // The environment set here applies to the next pull, as the second request shows.
        VideoSdk.setEnvironment("test");
        ShadowSystemClock.advanceBy(Duration.ofHours(8).minusMinutes(1));
        // The sleeps give the puller thread time to react to the advanced clock. One minute short
        // of 8 hours, no request is made.
        Thread.sleep(300);
        assertEquals(1, Videos.server.requests().size());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        Videos.await(() -> Videos.server.requests().size() == 2);
        assertTrue(Videos.server.requests().get(1).startsWith("/vsdk/config?env=test&"));
    }

    @Test
    public void thePullWaitsFor8HoursFromTheStoredClientTime() throws Exception {
        Application app = Videos.start(CONFIG);
        Videos.uninitialize();
        // A stored client time 2 hours in the past leaves 6 hours until the next pull.
        VideoPrefs.putLong("ls_video_client", System.currentTimeMillis() - 2 * 3600000L);
        VideoSdk.init(app, Videos.assetsJson(app));
        Videos.finishTasks();
        Thread.sleep(300);
        ShadowSystemClock.advanceBy(Duration.ofHours(6).minusMinutes(1));
        Thread.sleep(300);
        // There is still one request after the re-init, so with a 2-hour-old client time init does
        // not pull at once.
        assertEquals(1, Videos.server.requests().size());
        // The last minute of the 6 hours brings the second pull.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        Videos.await(() -> Videos.server.requests().size() == 2);
    }

    @Test
    public void initKeepsSavedIdsAndRefusesNoJson() throws Exception {
        final Application app = Videos.start(CONFIG);
        // An entry without a pid sets ut_gid but saves no fbid under any pid. Pids 7 and 8 keep
        // their vg ids in that order.
        VideoSdk.init(app, "{\"video\":[{\"fbid\":\"lost\",\"ut_gid\":\"g1\"},"
                + "{\"pid\":7,\"fbid\":\"f7\",\"vg_pid\":\"v7\"},{\"pid\":8,\"vg_pid\":\"v8\"}]}");
        assertEquals("g1", VideoSdk.getUtGid());
        assertNull(VideoSdk.getFbid(-1));
        assertArrayEquals(new String[] {"v7", "v8"}, VideoSdk.getAllVgids());

        // Empty strings for fbid and vg_pid keep the saved values instead of clearing them.
        VideoSdk.init(app, "{\"video\":[{\"pid\":7,\"fbid\":\"\",\"vg_pid\":\"\"}]}");
        assertEquals("f7", VideoSdk.getFbid(7));
        assertEquals("v7", VideoSdk.getVgid(7));
        assertArrayEquals(new String[] {"v7", "v8"}, VideoSdk.getAllVgids());
        // Enabled pids accumulate, so 7, 8 and SLOT from the earlier start are all present.
        assertTrue(VideoSdk.getEnabledPids().containsAll(Arrays.asList(7, 8, Videos.SLOT)));

        // An empty JSON string is refused with an IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, new ThrowingRunnable() {
            @Override
            public void run() {
                VideoSdk.init(app, "");
            }
        });
    }
}
