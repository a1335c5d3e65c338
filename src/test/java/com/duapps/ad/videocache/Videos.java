package com.duapps.ad.videocache;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.server.LocalAdServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Scanner;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the DU SDK, its servers and its video player do around the video cache in the tests and
 * the example: the module started, the managers made, the statuses heard, the play events sent.
 */
public final class Videos {
    /** The video placements in assets/dap_ads.json: the cached one and the Facebook one. */
    public static final int SLOT = 10010;
    public static final int FACEBOOK = 10011;
    public static final String JELLY_RUN = "/videos/jelly_run.mp4";
    public static final String MOTO_HILL = "/videos/moto_hill.mp4";

    public static LocalAdServer server;
    /** The statuses heard since start, as {status, data}; managers of earlier starts are not heard. */
    private static List<Object[]> statuses = new CopyOnWriteArrayList<>();

    private Videos() {
    }

    /**
     * A fresh local DU server (this slot's config, when given, and both videos) and the module
     * made anew (its saved values cleared, the threads of earlier starts stopped, the DU network
     * started), then VideoSdk.init as the DU SDK calls it, with the assets JSON, up to its first
     * config pull.
     */
    public static Application start(JSONObject slotConfig) throws Exception {
        // Only one server runs at a time: a server from an earlier start is stopped before the new
        // one is made.
        Application app = RuntimeEnvironment.getApplication();
        if (server != null) {
            server.stop();
        }
        server = new LocalAdServer();
        if (slotConfig != null) {
            server.config(SLOT, slotConfig);
        }
        // The two bodies are zero-filled and differ only in length, 50000 and 60000 bytes.
        server.file(JELLY_RUN, new byte[50000]);
        server.file(MOTO_HILL, new byte[60000]);
        // Set before anything below starts, so the network and the module reach the new server.
        System.setProperty("du.server.url", server.url());
        // Quits the vcPuller, dlVideo:* and fbVideo:* threads of earlier starts, found by thread
        // name, so none of them runs on into this start.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().matches("vcPuller|dlVideo:.*|fbVideo:.*")) {
                looper.quit();
            }
        }
        // Done before init, because a module that still counts as initialized would skip the setup
        // below.
        uninitialize();
        // Both the held preferences object and the saved file are cleared, so no value from an
        // earlier start carries over.
        VideoSdk.dataSource.preferences = null;
        app.getSharedPreferences("video_pref_def", 0).edit().clear().commit();
        DuAdNetwork.initWithJsonInAssets(app);
        // These lists, listeners and cached ads are process-wide, so an earlier test would
        // otherwise leave them filled.
        VideoSdk.getEnabledPids().clear();
        EventDispatcher.instance.listeners.clear();
        AdObjectCache.getInstance().cacheMap.clear();
        // A new list: managers made by listen in an earlier start keep adding to the old list, so
        // they are not heard.
        statuses = new CopyOnWriteArrayList<>();
        ConfigPuller.setEnvironment("prod");
        final CountDownLatch pulled = new CountDownLatch(1);
        // Registered before init so the first pull's event 9 cannot come before the latch is
        // listening.
        EventDispatcher.instance.register(9, new EventDispatcher.EventListener() {
            @Override
            public boolean onEvent(int event, String key, Object data) {
                pulled.countDown();
                return false;
            }
        });
        VideoSdk.init(app, assetsJson(app));
        assertTrue("config pulled", pulled.await(5, TimeUnit.SECONDS));
        return app;
    }

    /** Lets VideoSdk.init set up the cache and start a puller again, as in a new process. */
    static void uninitialize() throws Exception {
        // Reads the flag by reflection, so renaming it in VideoSdk breaks every start.
        Field initialized = VideoSdk.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    public static String assetsJson(Context context) throws Exception {
        // With \A as the delimiter, next() returns the whole file as one token. An empty file
        // makes next() throw NoSuchElementException.
        return new Scanner(context.getAssets().open("dap_ads.json"), "UTF-8").useDelimiter("\\A").next();
    }

    /** Waits until the module's background tasks so far have run. */
    public static void finishTasks() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // This returns after 5 s even if the marker task has not run, because the result of await
        // is not checked.
        done.await(5, TimeUnit.SECONDS);
    }

    /** A manager, as the DU SDK makes it, whose statuses the tests hear. */
    public static <T extends BaseAdManager<AdSlotData>> T listen(T manager) {
        // The list is taken at this call, so a later start's new list never receives this
        // manager's statuses.
        final List<Object[]> heard = statuses;
        manager.setListener(new BaseAdManager.StatusListener() {
            @Override
            public void onStatus(int status, Object data) {
                heard.add(new Object[] {status, data});
            }
        });
        return manager;
    }

    public static VideoCacheManager cache(Context context, int slot) {
        VideoCacheManager manager = listen(new VideoCacheManager(context, slot));
        manager.init(context, AdConfig.getConfig(slot));
        return manager;
    }

    /** The data of the first status of this kind heard within 5 s, the main looper running meanwhile. */
    public static Object next(int status) throws InterruptedException {
        // This makes 500 rounds of a 10 ms sleep, so about 5 s plus the time spent idling.
        for (int waited = 0; waited < 5000; waited += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object[] heard : statuses) {
                // Object[] compares by identity, so remove takes this exact entry and later calls
                // to next or quiet do not see it again.
                if (heard[0].equals(status) && statuses.remove(heard)) {
                    return heard[1];
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no status " + status + " in " + statuses.size() + " heard");
    }

    /** True when, within a short wait with the main looper running, no status is heard that the test has not taken. */
    public static boolean quiet() throws InterruptedException {
        // Runs for about 300 ms. A status heard earlier and never taken by next also makes this
        // false.
        for (int waited = 0; waited < 300; waited += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return statuses.isEmpty();
    }

    /** Waits until the condition holds, the main looper running meanwhile. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int waited = 0; waited < 5000 && !condition.call(); waited += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so one that turns true in the last
        // round still passes.
        assertTrue("waited 5 s", condition.call());
    }

    /** The player's events on an ad (RVS, RVE, RVC, RAD...), each with its detail. */
    public static void play(CachedVideoAd ad, String... keys) {
        for (String key : keys) {
            EventDispatcher.EventData data = new EventDispatcher.EventData();
            data.target = ad;
            // Each key is sent twice: as EventData targeting the ad on 1048563 + slot, and as the
            // ad itself on 65281 + slot. For slot 10010 that is 1058573 and 75291.
            EventDispatcher.instance.dispatch(1048563 + ad.slot, key, data);
            EventDispatcher.instance.dispatch(65281 + ad.slot, key, ad);
        }
    }
}
