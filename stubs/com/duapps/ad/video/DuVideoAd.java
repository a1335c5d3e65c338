/*
 * Stand-in for the DU ad SDK's DuVideoAd (an ad service, not rebuilt here). A played video is a
 * dialog: "Watch to the end" ends it as a successful view, Close (or back) ends it early; a tap on
 * the ad is a click. A loaded video plays once. Each listener, the one set and those added, hears
 * every event.
 */
package com.duapps.ad.video;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.duapps.ad.AdError;
import com.duapps.ad.base.DuAdNetwork;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DuVideoAd {
    private final int placementId;
    private final List<DuVideoAdListener> listeners = new CopyOnWriteArrayList<>();
    private DuVideoAdListener listener;
    private JSONObject ad;
    private boolean watched;
    private boolean clicked;

    DuVideoAd(int placementId) {
        this.placementId = placementId;
    }

    public void setListener(DuVideoAdListener listener) {
        listeners.remove(this.listener);
        this.listener = listener;
        addListener(listener);
    }

    public void addListener(DuVideoAdListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DuVideoAdListener listener) {
        listeners.remove(listener);
    }

    public boolean isAdPlayable() {
        return ad != null;
    }

    public void load() {
        DuAdNetwork.post(new Runnable() {
            @Override
            public void run() {
                ad = DuAdNetwork.ad(placementId);
                for (DuVideoAdListener listener : listeners) {
                    if (ad != null) {
                        listener.onAdPlayable();
                    } else {
                        listener.onAdError(new AdError(DuAdNetwork.NO_FILL, "no video for placement " + placementId));
                    }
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
        JSONObject shown = ad;
        ad = null;
        DuAdNetwork.showVideo(context, shown, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = true;
            }
        }, new Runnable() {
            @Override
            public void run() {
                watched = true;
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                for (DuVideoAdListener listener : listeners) {
                    listener.onAdEnd(new AdResult(watched, clicked));
                }
            }
        });
        for (DuVideoAdListener listener : listeners) {
            listener.onAdStart();
        }
    }
}
