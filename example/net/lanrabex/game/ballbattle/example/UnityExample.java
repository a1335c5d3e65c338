/*
 * Runs the game's AdManager through the banner, interstitial, rewarded video and exit ad in one
 * test, all on one Activity. It calls waitForAds after each load so the ready flags are read after
 * the load has had time to finish. The person's choices go through choose, which presses a button
 * only when shownAd reports an ad. An ad that is not served then prints "no ad on screen" instead
 * of failing the test.
 */
package net.lanrabex.game.ballbattle.example;

import static net.lanrabex.game.ballbattle.Person.press;
import static net.lanrabex.game.ballbattle.Person.shownAd;
import static net.lanrabex.game.ballbattle.Person.startGame;
import static net.lanrabex.game.ballbattle.Person.tapAd;
import static net.lanrabex.game.ballbattle.Person.waitForAds;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import net.lanrabex.game.ballbattle.manager.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app under Robolectric (its Application comes from the manifest), with this example playing
 * Unity's part: the game's scripts call AdManager, and a person acts on each ad shown. What Unity
 * receives is logged as "I/UnityPlayer: Player.method()". Run it with: mvn -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    private static void say(String line) {
        System.out.println("[example] " + line);
    }

    /** The person's choice on the ad on screen; with no ad shown (an id the SDK doesn't serve) there is none. */
    private static void choose(String choice) {
        if (shownAd() == null) {
            say("no ad on screen");
        } else {
            press(choice);
        }
    }

    @Test
    public void playTheGame() throws Exception {
        say("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity game = startGame();
        AdManager ads = AdManager.getInstance(game);

        say("-- banner");
        ads.loadBanner();
        // Read before and after waitForAds, so the two lines compare the banner's readiness
        // straight after loadBanner and once the load has been answered.
        say("banner ready right after loadBanner: " + ads.isBannerReady());
        waitForAds();
        say("banner ready once the SDK answered: " + ads.isBannerReady());
        ads.showBanner();
        // getBannerView is cast to ViewGroup and its first child taken; getChildAt returns null
        // for an empty container, which the next lines handle.
        View banner = ((ViewGroup) ads.getBannerView()).getChildAt(0);
        say(banner != null ? "the person taps the banner" : "no banner on screen");
        if (banner != null) {
            banner.performClick();
        }

        say("-- interstitial");
        ads.loadInterstitial();
        waitForAds();
        say("interstitial ready: " + ads.isInterstitialReady());
        ads.showInterstitial();
        say("interstitial shown: " + (shownAd() != null) + "; the person taps it, then closes it");
        // tapAd runs only when an ad is shown; choose then applies its own check for Close.
        if (shownAd() != null) {
            tapAd();
        }
        choose("Close");
        say("interstitial ready again after the reload: " + ads.isInterstitialReady());

        say("-- rewarded video");
        ads.loadVideoAd();
        waitForAds();
        say("reward ready: " + ads.isRewardReady());
        ads.showRewardAd("ad_reward_coins", "coins");
        say("the person watches to the end");
        choose("Watch to the end");
        say("reward ready again: " + ads.isRewardReady());
        // The second showRewardAd follows the watched-to-the-end first one with no load call in
        // between, and the person closes it early.
        ads.showRewardAd("ad_reward_coins", "coins");
        say("the person closes the video early");
        choose("Close");

        say("-- exit ad");
        ads.loadExitAd();
        waitForAds();
        ads.showExitAd();
        say("the person chooses Cancel");
        // The three exit-ad choices share the same game Activity, so Exit comes last: its effect
        // is read from game.isFinishing, after Cancel and More games have been tried.
        choose("Cancel");
        say("game finishing: " + game.isFinishing());
        ads.showExitAd();
        say("the person chooses More games");
        choose("More games");
        // Robolectric's getNextStartedActivity returns and removes the next recorded Intent, or
        // null when none was started.
        Intent started = shadowOf(game).getNextStartedActivity();
        say("started: " + (started != null ? started.getComponent().getClassName() : "nothing"));
        ads.showExitAd();
        say("the person chooses Exit");
        choose("Exit");
        say("game finishing: " + game.isFinishing());
    }
}
