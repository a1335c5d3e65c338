/*
 * Tests CachedVideoAd built around a NativeAd that is made from JSON. It checks how the ad
 * survives a Parcel round trip and how clicks on a bound view are delivered. nativeAd supplies the
 * id, logid, video URL, rating and key_millis that CachedVideoAd copies into its own fields. click
 * records callback names in clicks so the test can check the order in which the calls arrived.
 */
package com.duapps.ad.videocache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.view.View;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.entity.strategy.NativeAd;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CachedVideoAdTest {
    /**
     * Holds the click names in firing order. The NativeAd listener and the bound callbacks all
     * write to this list.
     */
    private final List<String> clicks = new ArrayList<>();

    private static NativeAd nativeAd() throws Exception {
        return new NativeAd(RuntimeEnvironment.getApplication(), new JSONObject("{\"id\":\"301\",\"title\":\"Jelly Run\","
                + "\"rating\":4.5,\"logid\":\"10010-1\",\"video\":\"http://localhost/v.mp4\",\"key_millis\":1500}"), () -> { });
    }

    private CachedVideoAd.ClickCallback click(final String name) {
        return new CachedVideoAd.ClickCallback() {
            @Override
            public void onClick() {
                clicks.add(name);
            }
        };
    }

    @Test
    public void aParcelledAdComesBackWithItsStateAndVideo() throws Exception {
        CachedVideoAd ad = new CachedVideoAd(nativeAd(), Videos.SLOT);
        // The key is the logid followed by the id, so 10010-1 and 301 give 10010-1301.
        assertEquals("10010-1301", ad.getKey());
        ad.state = CachedVideoAd.DownloadState.DOWNLOADED;
        ad.videoPath = "/cache/v.mp4";
        ad.videoCompleted = true;
        Parcel parcel = Parcel.obtain();
        ad.writeToParcel(parcel, 0);
        // The parcel is rewound to position 0 before reading, or else createFromParcel would start
        // after the written data.
        parcel.setDataPosition(0);
        CachedVideoAd copy = CachedVideoAd.CREATOR.createFromParcel(parcel);
        assertEquals(ad.getKey(), copy.getKey());
        // videoResKey is taken from the video URL, and keyMillis is taken from key_millis.
        assertEquals("http://localhost/v.mp4", copy.videoResKey);
        assertEquals(1500, copy.keyMillis);
        assertEquals(4.5f, copy.starRating, 0);
        assertEquals(CachedVideoAd.DownloadState.DOWNLOADED, copy.state);
        assertEquals("/cache/v.mp4", copy.videoPath);
        assertTrue(copy.videoCompleted);
        // The slot comes back as 0 instead of 10010, and the NativeAd comes back as null, so
        // neither one is carried through the parcel.
        assertEquals(0, copy.slot);
        assertNull(copy.nativeAd);
    }

    @Test
    public void aClickOnTheBoundViewReachesEachCallbackAndTheAdsOwn() throws Exception {
        NativeAd nativeAd = nativeAd();
        nativeAd.setMobulaAdListener(new DuAdDataCallBack() {
            @Override
            public void onAdLoaded(NativeAd ad) {
            }

            @Override
            public void onAdError(AdError error) {
            }

            @Override
            public void onAdClick() {
                clicks.add("ad");
            }
        });
        CachedVideoAd ad = new CachedVideoAd(nativeAd, Videos.SLOT);
        View view = new View(RuntimeEnvironment.getApplication());
        ad.bindView(view, click("first"));
        // Binding the same view a second time keeps both callbacks instead of replacing the first.
        ad.bindView(view, click("second"));
        view.performClick();
        // The NativeAd's own listener fires first, followed by each callback in the order it was
        // bound.
        assertEquals("[ad, first, second]", clicks.toString());
    }
}
