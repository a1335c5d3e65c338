/*
 * Stand-in for the DU ad SDK's InterstitialAd (an ad service, not rebuilt here). A shown ad is a
 * dialog: a tap on the ad is a click, its Close button dismisses it. An ad is shown once.
 */
package com.duapps.ad;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.duapps.ad.base.DuAdNetwork;

import org.json.JSONObject;

public class InterstitialAd {
    private final Context context;
    private final int placementId;
    private InterstitialListener listener;
    private JSONObject ad;

    public InterstitialAd(Context context, int placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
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
                    listener.onAdReceive();
                } else {
                    listener.onAdFail(DuAdNetwork.NO_FILL);
                }
            }
        });
    }

    public void show() {
        if (ad == null) {
            return;
        }
        JSONObject shown = ad;
        ad = null;
        DuAdNetwork.showInterstitial(context, shown, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }
        });
        if (listener != null) {
            listener.onAdPresent();
        }
    }
}
