/*
 * Stand-in for the DU ad SDK's BannerAdView (an ad service, not rebuilt here): a View showing the
 * placement's ad; a tap on it is the person's click.
 */
package com.duapps.ad;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.duapps.ad.base.DuAdNetwork;

import org.json.JSONObject;

public class BannerAdView extends FrameLayout {
    private BannerAdListener listener;
    private int placementId;
    private JSONObject ad;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setBannerListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setPlacementIdAndLoad(int placementId) {
        this.placementId = placementId;
        load();
    }

    public void load() {
        DuAdNetwork.post(new Runnable() {
            @Override
            public void run() {
                ad = DuAdNetwork.ad(placementId);
                removeAllViews();
                if (ad == null) {
                    if (listener != null) {
                        listener.onError("no fill for placement " + placementId);
                    }
                    return;
                }
                addView(DuAdNetwork.adView(getContext(), ad, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick();
                        }
                    }
                }));
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }
}
