/*
 * Tests VideoCacheManager against the local server from Videos. Ads are requested for a slot and
 * their videos are downloaded to the cache. Each finished download is sent as status 3, carrying
 * an AdReadyEvent. Play events sent through Videos.play decide the AdResult sent as status 2.
 * Network broadcasts, the only_wifi setting and the retry timing decide when downloads and ad
 * requests happen. Videos.quiet checks after each step that no status is left over that the test
 * did not take.
 */
package com.duapps.ad.videocache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daldato.outerads.OuterAds;
import com.duapps.ad.AdError;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.video.AdResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheManagerTest {
    /**
     * This slot config allows downloads on any network, so tests that are not about the network
     * never wait for wifi.
     */
    private static final String ANY_NETWORK = "{\"download\":{\"only_wifi\":false}}";

    private static CachedVideoAd ready() throws InterruptedException {
        // Blocks for up to 5 seconds for the next ready status and returns its ad.
        return ((AdReadyEvent) Videos.next(3)).ad;
    }

    /** The device's network turns to none, or to a connection of this ConnectivityManager type, and Android says so. */
    private static void network(Context context, Integer type) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // Setting the shadow's network sends no broadcast by itself, so the connectivity intent is
        // sent here by hand.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void videosDownloadOneAtATimeAndPlayToAnAdResult() throws Exception {
        Application app = Videos.start(new JSONObject(ANY_NETWORK));
        Videos.cache(app, Videos.SLOT);
        CachedVideoAd jellyRun = ready();
        assertEquals("Jelly Run", jellyRun.adTitle);
        // The file on disk holds the 50000 bytes that the server stores for the first video.
        assertEquals(50000, new File(jellyRun.videoPath).length());
        // Only one ready status arrives, because the second video does not download while the
        // first is still unplayed.
        assertTrue(Videos.quiet());
        assertEquals(301, OuterAds.reported("vde").get(0).getLong("id"));

        // Sending RVS for the first ad is what lets the second video download.
        Videos.play(jellyRun, "RVS");
        CachedVideoAd motoHill = ready();
        assertEquals(60000, new File(motoHill.videoPath).length());
        assertEquals(1, OuterAds.reported("video").get(0).getInt("type"));
        // RVE and RVC sent before RAD give a successful view. RAD alone gives false, and so do
        // RVS, RVC and RAD without RVE.
        Videos.play(jellyRun, "RVE", "RVC", "RAD");
        assertTrue(((AdResult) Videos.next(2)).isSuccessfulView());
        Videos.play(jellyRun, "RAD");
        assertFalse(((AdResult) Videos.next(2)).isSuccessfulView());
        Videos.play(motoHill, "RVS", "RVC", "RAD");
        assertFalse(((AdResult) Videos.next(2)).isSuccessfulView());
        // After both ads have been played, Jelly Run is sent as ready again.
        assertEquals("Jelly Run", ready().adTitle);
    }

    @Test
    public void aBatchKeepsTenAdsAndVideosOnDiskAreReadyAtOnce() throws Exception {
        Application app = Videos.start(new JSONObject(ANY_NETWORK));
        VideoCacheManager manager = Videos.cache(app, Videos.SLOT);
        // The first ready ad provides a video URL that is already on disk, and the whole batch
        // reuses it.
        CachedVideoAd jellyRun = ready();
        List<NativeAd> batch = new ArrayList<>();
        for (int id = 1; id <= 12; id++) {
            // Builds twelve ads with ids 1 to 12, all sharing the same logid and the first ad's
            // video URL.
            batch.add(new NativeAd(app, new JSONObject().put("id", id).put("logid", "batch").put("video", jellyRun.videoResKey), null));
        }
        // adListener is private, so reflection is used to hand the batch to the manager as if the
        // DU SDK had delivered it.
        Field listener = VideoCacheManager.class.getDeclaredField("adListener");
        listener.setAccessible(true);
        ((AdListArrivalListener) listener.get(manager)).onAdLoaded(batch);
        // Only ids 1 to 10 become ready, in order. Ids 11 and 12 are dropped, as quiet then
        // confirms.
        for (int id = 1; id <= 10; id++) {
            assertEquals(id, ready().adId);
        }
        assertTrue(Videos.quiet());
        // The server saw just one request for that video, so the batch was served from the file
        // already on disk.
        assertEquals(1, Collections.frequency(Videos.server.requests(), Videos.JELLY_RUN));
    }

    @Test
    public void aFailedDownloadIsRetriedOnceThenTheNextOneTried() throws Exception {
        Application app = Videos.start(new JSONObject(ANY_NETWORK));
        // Pointing the URL at /gone makes every video request fail. It is set after start, so the
        // first config pull has already taken place.
        System.setProperty("du.server.url", Videos.server.url() + "/gone");
        Videos.cache(app, Videos.SLOT);
        // Each video gets two requests, the first try and one retry. Waiting for Moto Hill's
        // second request covers Jelly Run's, which come before it.
        Videos.await(() -> Collections.frequency(Videos.server.requests(), "/gone" + Videos.MOTO_HILL) == 2);
        assertEquals(2, Collections.frequency(Videos.server.requests(), "/gone" + Videos.JELLY_RUN));
        for (CachedVideoAd ad : AdObjectCache.getInstance().cacheMap.values()) {
            // Every cached ad ends in the FAILED state.
            Videos.await(() -> ad.state == CachedVideoAd.DownloadState.FAILED);
        }
        assertTrue(Videos.quiet());
    }

    @Test
    public void offlineItWaitsForTheNetworkAndForWifiWhenTheConfigSays() throws Exception {
        Application app = Videos.start(new JSONObject(ANY_NETWORK));
        network(app, null);
        Videos.cache(app, Videos.SLOT);
        // While there is no network, no ready status arrives.
        assertTrue(Videos.quiet());
        // A mobile connection is enough while only_wifi is false.
        network(app, ConnectivityManager.TYPE_MOBILE);
        ready();

        app = Videos.start(new JSONObject("{\"download\":{\"only_wifi\":true}}"));
        Videos.cache(app, Videos.SLOT);
        // The mobile connection from above is still active, yet nothing becomes ready while
        // only_wifi is true.
        assertTrue(Videos.quiet());
        network(app, ConnectivityManager.TYPE_WIFI);
        ready();
    }

    @Test
    public void noAdsAreRequestedSixTimesMoreThenAnError() throws Exception {
        Application app = Videos.start(new JSONObject(ANY_NETWORK));
        // Slot 20010 gets no ads from the local server, so every request fails.
        Videos.cache(app, 20010);
        // Seven failures 20 seconds apart make one request plus six retries, each logged under
        // AD_LOAD_ERROR.
        for (int failures = 1; failures <= 7; failures++) {
            final int expected = failures;
            Videos.await(() -> ShadowLog.getLogsForTag("AD_LOAD_ERROR").size() == expected);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        }
        // Status 4 with error code 1001 is sent only after the seventh failure, and no eighth
        // attempt follows.
        assertEquals(1001, ((AdError) Videos.next(4)).getErrorCode());
        assertTrue(Videos.quiet());
        assertEquals(7, ShadowLog.getLogsForTag("AD_LOAD_ERROR").size());
    }
}
