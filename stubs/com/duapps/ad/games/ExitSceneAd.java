/*
 * Stand-in for the DU ad SDK's ExitSceneAd (an ad service, not rebuilt here). The shown ad is a
 * dialog whose buttons are the person's choices: Exit, More games or Cancel; a tap on the ad is
 * a click. It can be shown again after each choice.
 */
package com.duapps.ad.games;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.duapps.ad.base.DuAdNetwork;

import org.json.JSONObject;

public class ExitSceneAd {
    private final Context context;
    private final int placementId;
    private ExitSceneAdListener listener;
    private JSONObject ad;

    public ExitSceneAd(Context context, int placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(ExitSceneAdListener listener) {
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
                    listener.onAdLoaded();
                } else {
                    listener.onAdFail(DuAdNetwork.NO_FILL);
                }
            }
        });
    }

    public void show() {
        if (ad == null || listener == null) {
            return;
        }
        View adView = DuAdNetwork.adView(context, ad, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
            }
        });
        new AlertDialog.Builder(context)
                .setView(adView)
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onExit();
                    }
                })
                .setNeutralButton("More games", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onEnterMoreGames();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        listener.onAdDismissed();
                    }
                })
                .show();
        listener.onAdPresent();
    }

    public interface ExitSceneAdListener {
        void onAdFail(int error);

        void onAdLoaded();

        void onAdDismissed();

        void onAdPresent();

        void onAdClicked();

        void onExit();

        void onEnterMoreGames();

        void onCancel();
    }
}
