/*
 * Stand-in for Facebook Audience Network's RewardedVideoAd (an ad service, not rebuilt here): a
 * placement loads when assets/dap_ads.json lists a placement with that "fbid"; callbacks come on
 * the main looper. Shown, it is the DU stand-in's video dialog, from then on invalidated: its
 * impression is logged, "Watch to the end" completes the video, a tap is a click, and the dialog's
 * end closes the video.
 */
package com.facebook.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.duapps.ad.base.DuAdNetwork;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardedVideoAd implements Ad {
    private final Context context;
    private final String placementId;
    private RewardedVideoAdListener listener;
    private JSONObject ad;
    private boolean shown;

    public RewardedVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        DuAdNetwork.post(new Runnable() {
            @Override
            public void run() {
                // Reads the bundled list, not the network as the real class does, and uses only
                // the first match.
                JSONArray ads = DuAdNetwork.ads("fbid", placementId);
                ad = ads != null ? ads.optJSONObject(0) : null;
                if (ad != null) {
                    listener.onAdLoaded(RewardedVideoAd.this);
                } else {
                    listener.onError(RewardedVideoAd.this, new AdError(AdError.NO_FILL));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return ad != null;
    }

    public boolean isAdInvalidated() {
        return shown;
    }

    public void destroy() {
        ad = null;
    }

    public boolean show() {
        if (ad == null || shown) {
            return false;
        }
        shown = true;
        DuAdNetwork.showVideo(context, ad, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(RewardedVideoAd.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoCompleted();
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onRewardedVideoClosed();
            }
        });
        listener.onLoggingImpression(this);
        return true;
    }
}
