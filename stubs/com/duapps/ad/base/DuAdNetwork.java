/*
 * Stand-in for the DU ad SDK's DuAdNetwork (an ad service, not rebuilt here). It serves the
 * placements listed in assets/dap_ads.json, each with its ads, and shows an ad to a person as a
 * plain dialog. Callbacks arrive on the main looper, as the SDK's do.
 */
package com.duapps.ad.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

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
        if (placements == null) {
            return null;
        }
        for (int i = 0; i < placements.length(); i++) {
            JSONObject placement = placements.optJSONObject(i);
            if (placement != null && placement.optInt("pid") == pid) {
                JSONArray ads = placement.optJSONArray("ads");
                return ads != null ? ads.optJSONObject(0) : null;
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
}
