/*
 * Stand-in for the DU ad SDK's DuAdNetwork (an ad service, not rebuilt here). It serves the
 * placements listed in assets/dap_ads.json, each with its ads, and shows an ad to a person as a
 * plain dialog. Callbacks arrive on the main looper, as the SDK's do. Its start registers the
 * video module's NetworkStateReceiver for CONNECTIVITY_ACTION, which a manifest receiver doesn't
 * get on Android 7 and later.
 */
package com.duapps.ad.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.duapps.ad.video.NetworkStateReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class DuAdNetwork {
    private static final String TAG = "DuAdNetwork";
    private static final String ASSET = "dap_ads.json";
    /** The error code of a load for a placement that is not served. */
    public static final int NO_FILL = 1001;

    private static JSONArray placements;

    public static void initWithJsonInAssets(Context context) {
        try (InputStream in = context.getAssets().open(ASSET)) {
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            placements = new JSONObject(json).getJSONArray("placements");
            // What the video module checks for the network it needs.
            context.getSharedPreferences("video_pref_def", 0).edit().putInt("du_ad_network_init", 1).apply();
            context.getApplicationContext().registerReceiver(new NetworkStateReceiver(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            Log.i(TAG, "started with " + placements.length() + " placements from " + ASSET);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "cannot read " + ASSET, e);
        }
    }

    public static void setAdmobTestDeviceId(String deviceId) {
        Log.i(TAG, "admob test device " + deviceId);
    }

    /** The first ad served for this placement, or null when the network serves none. */
    public static JSONObject ad(int pid) {
        JSONArray ads = ads("pid", String.valueOf(pid));
        return ads != null ? ads.optJSONObject(0) : null;
    }

    /** The ads of the placement whose field has this value, or null when none is served. */
    public static JSONArray ads(String field, String value) {
        if (placements == null) {
            return null;
        }
        for (int i = 0; i < placements.length(); i++) {
            JSONObject placement = placements.optJSONObject(i);
            if (placement != null && value.equals(placement.optString(field))) {
                return placement.optJSONArray("ads");
            }
        }
        return null;
    }

    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** The ad as a person sees it: its title and text; a tap on it runs onTap. */
    public static TextView adView(Context context, JSONObject ad, View.OnClickListener onTap) {
        TextView view = new TextView(context);
        view.setText(ad.optString("title") + "\n" + ad.optString("text"));
        view.setTextColor(0xFFFFFFFF);
        view.setBackgroundColor(0xFF1565C0);
        view.setPadding(24, 24, 24, 24);
        view.setOnClickListener(onTap);
        return view;
    }

    /** An interstitial as a person sees it: the ad in a dialog with a Close button. */
    public static void showInterstitial(Context context, JSONObject ad, View.OnClickListener onTap,
            DialogInterface.OnDismissListener onDismiss) {
        new AlertDialog.Builder(context)
                .setView(adView(context, ad, onTap))
                .setNegativeButton("Close", null)
                .setOnDismissListener(onDismiss)
                .show();
    }

    /**
     * A video as a person sees it: the ad in a dialog; "Watch to the end" runs onWatched, Close
     * (or back) ends it early, a tap on the ad runs onTap; onEnd follows either. Played from a
     * context that is not an Activity (a notification, a receiver), it goes over other apps.
     */
    public static void showVideo(Context context, JSONObject ad, View.OnClickListener onTap, final Runnable onWatched,
            DialogInterface.OnDismissListener onEnd) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(adView(context, ad, onTap))
                .setPositiveButton("Watch to the end", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        onWatched.run();
                    }
                })
                .setNegativeButton("Close", null)
                .setOnDismissListener(onEnd)
                .create();
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        dialog.show();
    }
}
