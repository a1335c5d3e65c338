/*
 * Stand-in for the DU ad SDK's DuVideoAd (an ad service, not rebuilt here). A played video is a
 * dialog: "Watch to the end" ends it as a successful view, Close (or back) ends it early; a tap on
 * the ad is a click. A loaded video plays once.
 */
package com.duapps.ad.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.duapps.ad.AdError;
import com.duapps.ad.base.DuAdNetwork;

import org.json.JSONObject;

public class DuVideoAd {
    private final int placementId;
    private DuVideoAdListener listener;
    private JSONObject ad;
    private boolean watched;
    private boolean clicked;

    DuVideoAd(int placementId) {
        this.placementId = placementId;
    }

    public void setListener(DuVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdPlayable() {
        return ad != null;
    }

    public void load() {
        DuAdNetwork.post(new Runnable() {
            @Override
            public void run() {
                ad = DuAdNetwork.ad(placementId);
                if (listener == null) {
                    return;
                }
                if (ad != null) {
                    listener.onAdPlayable();
                } else {
                    listener.onAdError(new AdError(DuAdNetwork.NO_FILL, "no video for placement " + placementId));
                }
            }
        });
    }

    public void playAd(Context context) {
        if (ad == null) {
            return;
        }
        watched = false;
        clicked = false;
        View adView = DuAdNetwork.adView(context, ad, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = true;
            }
        });
        ad = null;
        new AlertDialog.Builder(context)
                .setView(adView)
                .setPositiveButton("Watch to the end", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        watched = true;
                    }
                })
                .setNegativeButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (listener != null) {
                            listener.onAdEnd(new AdResult(watched, clicked));
                        }
                    }
                })
                .show();
        if (listener != null) {
            listener.onAdStart();
        }
    }
}
