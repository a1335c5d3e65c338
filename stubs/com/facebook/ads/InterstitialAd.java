/*
 * Stand-in for Facebook Audience Network's InterstitialAd (an ad service, not rebuilt here): the
 * real data of an "fbis" ad that the DU SDK stand-in serves. It is loaded until show() puts it on
 * screen as a dialog; from then on it is invalidated.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import com.duapps.ad.base.DuAdNetwork;

import org.json.JSONObject;

public class InterstitialAd {
    private final Context context;
    private final View.OnClickListener onTap;
    private JSONObject ad;

    /**
     * Unlike the real class, it comes preloaded with ad data and needs no placement ID.
     */
    public InterstitialAd(Context context, JSONObject ad, View.OnClickListener onTap) {
        this.context = context;
        this.ad = ad;
        this.onTap = onTap;
    }

    public boolean isAdLoaded() {
        return ad != null;
    }

    public boolean isAdInvalidated() {
        return ad == null;
    }

    public boolean show() {
        if (ad == null) {
            return false;
        }
        DuAdNetwork.showInterstitial(context, ad, onTap, null);
        ad = null;
        return true;
    }
}
