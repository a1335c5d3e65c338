/*
 * Drives the three outer-ad controllers under Robolectric in one test, in a fixed order: the
 * full-screen ad, then the interstitial, then the exit ad. Each section loads or fills an ad and
 * calls waitForAds so the background work can settle. It then reads what reached the screen, the
 * callbacks or the cache. Finally it turns that ad's organic switch off through config and repeats
 * the call, so the two results can be compared. All sections share the Application returned by
 * OuterAds.start.
 */
package net.lanrabex.game.ballbattle.example;

import static com.daldato.outerads.OuterAds.config;
import static com.daldato.outerads.OuterAds.fullScreenOutcomes;
import static com.daldato.outerads.OuterAds.overlay;
import static com.daldato.outerads.OuterAds.runFullScreenCheck;
import static com.daldato.outerads.OuterAds.startedActivity;
import static net.lanrabex.game.ballbattle.Person.startGame;
import static net.lanrabex.game.ballbattle.Person.waitForAds;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.outerads.Constant;
import com.daldato.outerads.OuterAds;
import com.daldato.outerads.ad.exit.ExitAdController;
import com.daldato.outerads.ad.fullscreen.FullScreenAdController;
import com.daldato.outerads.ad.interstitial.InterstitialAdController;
import com.daldato.outerads.ad.interstitial.OnAdCallBack;
import com.daldato.outerads.ad.view.BaseCardView;
import com.duapps.ad.entity.strategy.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/**
 * The app under Robolectric, with this example playing the DU SDK's part: it sets the outer ads'
 * placement ids and config and calls their controllers; a person acts on what they show. The
 * stats each controller reports are logged as "I/ToolStatsCore: behavior {...} 1".
 * Run it with: mvn -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class DuSdkExample {

    /**
     * The "[example]" prefix keeps the narration apart from the log lines Robolectric prints, such
     * as the ToolStatsCore stats.
     */
    private static void say(String line) {
        System.out.println("[example] " + line);
    }

    /** The card as a person sees it: its icon once loaded, title, text and buttons. */
    private static String card(View view) throws InterruptedException {
        // The casts assume a BaseCardView whose child 0 is the icon and whose later children are
        // all TextViews, Buttons included; any other layout throws ClassCastException.
        BaseCardView card = (BaseCardView) view;
        ImageView icon = (ImageView) card.getChildAt(0);
        // Polls at most 40 times at 50 ms, about 2 seconds, running waitForAds between sleeps
        // because the icon drawable arrives later; on timeout the card is still described, as "[no
        // icon]".
        for (int i = 0; i < 40 && icon.getDrawable() == null; i++) {
            Thread.sleep(50);
            waitForAds();
        }
        StringBuilder seen = new StringBuilder(icon.getDrawable() != null ? "[icon]" : "[no icon]");
        for (int i = 1; i < card.getChildCount(); i++) {
            TextView text = (TextView) card.getChildAt(i);
            // Buttons are bracketed so the output shows what can be tapped: a title "A", a text
            // "B" and a button "Go" read "[icon] A B [Go]".
            seen.append(text instanceof Button ? " [" + text.getText() + "]" : " " + text.getText());
        }
        return seen + " (source " + card.getSourceType() + ")";
    }

    private static BaseCardView shownCard(Activity activity) {
        // The first child of the content frame is the root view set by setContentView; with none
        // set this returns null.
        return (BaseCardView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Returns the newest message for the tag; an empty list makes get(-1) throw, so call it
        // only after something has logged under that tag.
        return logs.get(logs.size() - 1).msg;
    }

    /**
     * One callback serves every loadAd call, so the printed callback lines interleave with the
     * narration in the order they fire.
     */
    private static final OnAdCallBack CALLBACK = new OnAdCallBack() {
        @Override
        public void onAdClick() {
            say("callback: onAdClick");
        }

        @Override
        public void onAdDismiss() {
            say("callback: onAdDismiss");
        }

        @Override
        public void onAdLoaded() {
            say("callback: onAdLoaded");
        }
    };

    @Test
    public void callTheOuterAds() throws Exception {
        Application app = OuterAds.start();
        say("the SDK sets the placements: full screen " + Constant.FULLSCREEN_AD_SID + ", interstitial "
                + Constant.interstitialSid + ", exit " + Constant.EXIT_AD_SID
                + "; the person lets the app draw over other apps");

        say("-- full-screen ad");
        FullScreenAdController fullScreen = FullScreenAdController.getInstance();
        fullScreen.loadFullScreenAd(app);
        // The check is run directly instead of waiting for its schedule, and waitForAds lets its
        // load finish before the outcome and the overlay are read.
        runFullScreenCheck();
        waitForAds();
        say("the first check ran; reported: " + fullScreenOutcomes());
        ViewGroup overlay = overlay();
        // overlay() is null when the check added nothing, so the card is described only when an
        // overlay exists.
        say(overlay != null ? "overlay added: " + card(overlay.getChildAt(0)) : "no overlay");
        say("the person presses Home");
        // The same broadcast the system sends for the Home key, with reason "homekey"; the next
        // line shows whether the overlay went away.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        waitForAds();
        say("overlay removed: " + (overlay() == null));
        say("the config turns the full-screen ad off; the next check is 6 hours later");
        // The key is the "fs_switch" name with the "_organic" suffix that ADDataPipeMgr reads for
        // organic users. The 6-hour jump matches the default fs_interval_time, so the switch is
        // what differs at the second check.
        config("fs_switch_organic", false);
        ShadowSystemClock.advanceBy(Duration.ofHours(6));
        runFullScreenCheck();
        waitForAds();
        say("reported: " + fullScreenOutcomes() + "; overlay: " + (overlay() != null));

        say("-- interstitial");
        Activity game = startGame();
        InterstitialAdController interstitial = InterstitialAdController.getInstance(app);
        // init comes before loadAd; every later load on this controller reuses the same CALLBACK.
        interstitial.init();
        interstitial.loadAd(CALLBACK);
        waitForAds();
        say("notifyInterstitialAd: " + interstitial.notifyInterstitialAd(game));
        // startedActivity reads what the game Activity started, so it has to follow
        // notifyInterstitialAd.
        Activity shown = startedActivity(game);
        say("started " + shown.getClass().getSimpleName() + ": " + card(shownCard(shown)));
        say("the person taps the card");
        shownCard(shown).performClick();
        say("activity finishing: " + shown.isFinishing());
        // A fresh load precedes the second notify, so the Close path is tried on a new ad and not
        // on the one just tapped.
        interstitial.loadAd(CALLBACK);
        waitForAds();
        say("loaded again; notifyInterstitialAd: " + interstitial.notifyInterstitialAd(game));
        shown = startedActivity(game);
        say("the person presses Close");
        BaseCardView interstitialCard = shownCard(shown);
        // The close control is taken as the card's last child, so this depends on the interstitial
        // card's child order.
        interstitialCard.getChildAt(interstitialCard.getChildCount() - 1).performClick();
        say("activity finishing: " + shown.isFinishing());
        say("the config turns the interstitial off");
        // The load still runs with the switch off; the line after waitForAds prints both the
        // notify result and what reported("isac") holds.
        config("is_switch_organic", false);
        interstitial.loadAd(CALLBACK);
        waitForAds();
        say("notifyInterstitialAd: " + interstitial.notifyInterstitialAd(game) + "; reported: "
                + OuterAds.reported("isac"));

        say("-- exit ad");
        ExitAdController exit = ExitAdController.getInstance();
        exit.init(app);
        exit.fill();
        waitForAds();
        NativeAd cached = exit.getCache();
        // getCache returns null when nothing was cached, printed as "none".
        say("cached exit ad: " + (cached != null ? cached.getAdTitle() + ": " + cached.getAdBody() : "none"));
        say("the config turns the exit ad off");
        config("ex_switch_organic", false);
        exit.fill();
        waitForAds();
        // lastLog gives the controller's latest log message next to whether a cached ad is still
        // held after the switched-off fill.
        say("fill: " + lastLog("ExitAdController") + "; cached exit ad: " + (exit.getCache() != null ? "one" : "none"));
    }
}
