/*
 * Stand-in for Google Mobile Ads' InterstitialAd (an ad service, not rebuilt here): the real data
 * of an "admobis" ad that the DU SDK stand-in serves. It is loaded until show() puts it on screen
 * as a dialog.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

import com.duapps.ad.base.DuAdNetwork;

import org.json.JSONObject;

public class InterstitialAd {
    private final Context context;
    private final View.OnClickListener onTap;
    private JSONObject ad;

    /**
     * Comes already loaded; the real class needs an ad unit ID and loadAd().
     */
    public InterstitialAd(Context context, JSONObject ad, View.OnClickListener onTap) {
        this.context = context;
        this.ad = ad;
        this.onTap = onTap;
    }

    public boolean isLoaded() {
        return ad != null;
    }

    public void show() {
        if (ad != null) {
            DuAdNetwork.showInterstitial(context, ad, onTap, null);
            ad = null;
        }
    }
}
