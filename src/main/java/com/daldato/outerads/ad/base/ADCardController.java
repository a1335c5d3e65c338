package com.daldato.outerads.ad.base;

/**
 * The kinds of ad card that ADCardFactory makes.
 */
public interface ADCardController {
    /**
     * INTERSTITIAL gets ADInterstitialCardView; FULLSCREEN gets a plain BaseCardView.
     */
    enum ADCardType {
        INTERSTITIAL,
        FULLSCREEN
    }
}
