package com.daldato.outerads.ad.base;

import android.content.Context;

import com.daldato.outerads.ad.view.ADInterstitialCardView;
import com.daldato.outerads.ad.view.BaseCardView;
import com.duapps.ad.entity.strategy.NativeAd;

public class ADCardFactory {
    private ADCardFactory() {
    }

    /**
     * The card for an ad: the interstitial card has a close control, the full-screen card fills
     * the overlay. Returns null when there is no ad.
     */
    public static BaseCardView createADCard(Context context, ADCardController.ADCardType type, NativeAd ad) {
        // A null ad gives a null card, and callers must check for it.
        if (ad == null) {
            return null;
        }
        // Any type but INTERSTITIAL, null included, falls through to BaseCardView without
        // throwing.
        if (type == ADCardController.ADCardType.INTERSTITIAL) {
            return new ADInterstitialCardView(context, ad);
        }
        return new BaseCardView(context, ad);
    }
}
