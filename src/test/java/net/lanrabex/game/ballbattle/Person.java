package net.lanrabex.game.ballbattle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;

import net.lanrabex.game.ballbattle.manager.AdManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What the game and a person do in the tests: start the game, wait, tap and press on a shown ad. */
public final class Person {
    private Person() {
    }

    /** The game's Activity, with AdManager made anew for it (AdManager keeps the first Activity). */
    public static Activity startGame() throws Exception {
        // Reflection on sInstance: if that field is renamed in AdManager, every test start fails
        // here.
        Field instance = AdManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Lets the main looper run what the SDK posted. */
    public static void waitForAds() {
        // idle runs only the tasks that are due now. Tasks posted later from other threads, or
        // posted with a delay, are not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What Unity's scripts received, in order, as object.method(message). */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // This depends on every Unity message being logged under the tag UnityPlayer.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The ad dialog on screen, or null. */
    public static AlertDialog shownAd() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest, so isShowing must also be checked.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    public static void tapAd() {
        shadowOf(shownAd()).getView().performClick();
        waitForAds();
    }

    public static void press(String choice) {
        AlertDialog dialog = shownAd();
        // Buttons are tried positive, neutral, then negative. If no ad is shown, dialog is null
        // and getButton throws NullPointerException.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            // contentEquals compares characters with the button's CharSequence text, whatever type
            // that text has.
            if (button != null && choice.contentEquals(button.getText())) {
                button.performClick();
                waitForAds();
                return;
            }
        }
        throw new AssertionError("no button " + choice);
    }
}
