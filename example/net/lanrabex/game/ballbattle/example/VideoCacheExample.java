package net.lanrabex.game.ballbattle.example;

import static com.duapps.ad.videocache.Videos.FACEBOOK;
import static com.duapps.ad.videocache.Videos.SLOT;
import static net.lanrabex.game.ballbattle.Person.press;
import static net.lanrabex.game.ballbattle.Person.shownAd;

import android.app.Activity;
import android.app.Application;

import com.duapps.ad.videocache.AdProvider;
import com.duapps.ad.videocache.AdReadyEvent;
import com.duapps.ad.videocache.CachedVideoAd;
import com.duapps.ad.videocache.FacebookVideoLoader;
import com.duapps.ad.videocache.VideoSdk;
import com.duapps.ad.videocache.Videos;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/**
 * The app under Robolectric, with this example playing the DU SDK's part for the video cache: it
 * starts a local DU server (the config and the videos; its address is the system property
 * du.server.url), calls VideoSdk.init with the assets JSON, makes a VideoCacheManager for slot
 * 10010 and sends the player's events, then loads a Facebook rewarded video and shows it. Each
 * status the managers notify is printed as it comes; the stats are logged as
 * "I/ToolStatsCore: vsdk {...} 1". Run it with: mvn -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheExample {

    private static void say(String line) {
        System.out.println("[example] " + line);
    }

    private static CachedVideoAd ready() throws InterruptedException {
        // What Videos.next returns depends on who notified. For the cache manager's status 3 it is
        // an AdReadyEvent; for the Facebook loader below it is an AdProvider.
        CachedVideoAd ad = ((AdReadyEvent) Videos.next(3)).ad;
        say("status 3, ready: " + ad.adTitle + " (key " + ad.getKey() + ") at " + ad.videoPath + ", "
                + new File(ad.videoPath).length() + " bytes");
        return ad;
    }

    @Test
    public void cacheAndPlayVideoAds() throws Exception {
        // only_wifi false keeps the downloads from waiting for Wi-Fi.
        Application app = Videos.start(new JSONObject("{\"download\":{\"only_wifi\":false}}"));
        say("VideoSdk.init with the assets JSON's \"video\" list; the saved ids read back: fbid "
                + VideoSdk.getFbid(FACEBOOK) + ", vgid " + VideoSdk.getVgid(SLOT) + ", amid " + VideoSdk.getAmid(SLOT)
                + ", ut_gid " + VideoSdk.getUtGid() + ", all vgids " + Arrays.toString(VideoSdk.getAllVgids())
                + ", enabled pids " + VideoSdk.getEnabledPids());
        // The server's first request is the config pull. Every later one is a video download,
        // hence subList(1, ...) below.
        say("config pulled from the local server at " + Videos.server.url() + ": " + Videos.server.requests().get(0)
                + " -> slot " + SLOT + ": " + VideoSdk.getVideoConfig(SLOT) + ", server time " + VideoSdk.getVideoServerTime());

        say("a VideoCacheManager for slot " + SLOT + " requests its ads and downloads one video at a time");
        Videos.cache(app, SLOT);
        CachedVideoAd first = ready();
        say("the player starts it (RVS): the next video downloads");
        // "RVS" on the first video starts the next download, and ready() then waits for it.
        Videos.play(first, "RVS");
        ready();
        say("the player plays it to the end (RVE), completes it (RVC) and closes it (RAD)");
        // Events go in the player's order: end, complete, close.
        Videos.play(first, "RVE", "RVC", "RAD");
        say("status 2: " + Videos.next(2));
        say("the served videos: " + Videos.server.requests().subList(1, Videos.server.requests().size()));

        // A bare Activity is enough to host the Facebook loader and the dialog it shows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        say("a FacebookVideoLoader for pid " + FACEBOOK + " loads placement " + VideoSdk.getFbid(FACEBOOK));
        Videos.listen(new FacebookVideoLoader(activity, FACEBOOK)).init(activity, null);
        AdProvider provider = (AdProvider) Videos.next(3);
        say("status 3: a " + provider.getProviderName() + " video, ready " + provider.isReady());
        provider.show(activity, FACEBOOK);
        Videos.next(1);
        say("status 1: shown (" + (shownAd() != null ? "a dialog with its buttons" : "nothing on screen") + ")");
        say("the person watches it to the end");
        press("Watch to the end");
        say("status 2: " + Videos.next(2) + ", rewarded");
    }
}
