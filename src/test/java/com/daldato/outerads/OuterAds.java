package com.daldato.outerads;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.daldato.outerads.ad.exit.ExitAdController;
import com.daldato.outerads.ad.fullscreen.FullScreenADCardController;
import com.daldato.outerads.ad.fullscreen.FullScreenAdController;
import com.daldato.outerads.ad.interstitial.InterstitialAdController;
import com.daldato.outerads.ad.view.BaseCardView;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the DU SDK, the device and a person do around the outer ads in the tests: the placement
 * ids and the config set, the controllers' threads run, the overlay found, the stats read.
 */
public final class OuterAds {
    /** Placements that assets/dap_ads.json lists, and one that it doesn't. */
    public static final int FULL_SCREEN = 10005;
    /**
     * Placements whose ads show as AdMob and Facebook interstitials.
     */
    public static final int FULL_SCREEN_ADMOB = 10006;
    public static final int FULL_SCREEN_FACEBOOK = 10007;
    public static final int INTERSTITIAL = 10008;
    public static final int EXIT = 10009;
    /**
     * No ad is served for this id, so its load fails; the tests expect code 1001.
     */
    public static final int NOT_SERVED = 20009;

    private OuterAds() {
    }

    /**
     * Reads a private field, static when owner is null. With clear, it then nulls the field and
     * returns the old value; a primitive field would throw on the null.
     */
    static Object field(Class<?> type, Object owner, String name, boolean clear) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(owner);
        if (clear) {
            field.set(owner, null);
        }
        return value;
    }

    /**
     * The outer ads as the DU SDK starts them: the ids set, the controllers made anew (each keeps
     * its first context and placement; an earlier full-screen thread is stopped), and the overlay
     * allowed by the person.
     */
    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The earlier controller's background looper is quit, so its thread cannot keep running
        // checks into the next test.
        Object earlier = field(FullScreenAdController.class, null, "sInstance", true);
        if (earlier != null) {
            ((Handler) field(FullScreenAdController.class, earlier, "mBackgroundHandler", false)).getLooper().quit();
        }
        field(FullScreenADCardController.class, null, "sInstance", true);
        field(ADDataPipeMgr.class, null, "sInstance", true);
        field(InterstitialAdController.class, null, "instance", true);
        field(ExitAdController.class, null, "sInstance", true);
        // The new controllers read these ids, so the ids are set here after the old instances were
        // dropped.
        Constant.FULLSCREEN_AD_SID = FULL_SCREEN;
        Constant.interstitialSid = INTERSTITIAL;
        Constant.EXIT_AD_SID = EXIT;
        // The overlay needs both: canDrawOverlays and the permission. The tests turn off each one
        // alone to get fsasf9 and fsasf8.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        return app;
    }

    /** Writes a remote-config value where ADDataPipeMgr reads it. */
    public static void config(String key, Object value) {
        // The file name must match the one ADDataPipeMgr reads. Only Boolean and Integer values
        // work; anything else throws ClassCastException.
        SharedPreferences.Editor edit = RuntimeEnvironment.getApplication()
                .getSharedPreferences("outer_ads_data_pipe", Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else {
            edit.putInt(key, (Integer) value);
        }
        edit.commit();
    }

    /** Moves a limit's day start (a key of ADLimitConfigMgr's file) this many hours back. */
    public static void dayStarted(String key, int hoursAgo) {
        // Computed in long, e.g. 25 h gives 90,000,000 ms back, more than a day, so the limit's
        // day is over.
        RuntimeEnvironment.getApplication().getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE)
                .edit().putLong(key, System.currentTimeMillis() - hoursAgo * 3600000L).commit();
    }

    /** Lets the full-screen check that is due run on its thread; the SDK answers on the main looper. */
    public static void runFullScreenCheck() throws Exception {
        Handler handler = (Handler) field(FullScreenAdController.class, FullScreenAdController.getInstance(),
                "mBackgroundHandler", false);
        // idle runs only the tasks due now; later checks become due when the tests advance the
        // clock.
        shadowOf(handler.getLooper()).idle();
    }

    /** The full-screen overlay that the window manager shows, or null. */
    public static ViewGroup overlay() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // The overlay is known by a BaseCardView as its first child; other windows are
            // skipped.
            if (view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof BaseCardView) {
                return (ViewGroup) view;
            }
        }
        return null;
    }

    /** The Activity that `from` started, as Android starts it, or null. */
    public static Activity startedActivity(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // The intent must name its component. setup takes the activity through create, start and
        // resume.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The stats events that reached the stats stand-in under this key, in order. */
    public static List<JSONObject> reported(String key) throws JSONException {
        List<JSONObject> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ToolStatsCore")) {
            // The message looks like "behavior {...} ...". The JSON is the text between the first
            // and the last space, so something must follow it.
            JSONObject event = new JSONObject(item.msg.substring(item.msg.indexOf(' ') + 1, item.msg.lastIndexOf(' ')));
            // Events are matched by "key", or by "otp" when there is no "key".
            if (key.equals(event.optString("key", event.optString("otp")))) {
                events.add(event);
            }
        }
        return events;
    }

    /** The full-screen outcomes reported so far: skip reasons and response codes. */
    public static List<String> fullScreenOutcomes() throws JSONException {
        List<String> outcomes = new ArrayList<>();
        for (JSONObject event : reported("fsacc")) {
            outcomes.add(event.getString("cnt"));
        }
        return outcomes;
    }
}
