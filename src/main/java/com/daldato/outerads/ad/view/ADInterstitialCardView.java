package com.daldato.outerads.ad.view;

import android.content.Context;
import android.widget.Button;

import com.duapps.ad.entity.strategy.NativeAd;

/**
 * The interstitial's card: an ad card with a close control.
 */
public class ADInterstitialCardView extends BaseCardView {
    private final Button mCloseView;

    public ADInterstitialCardView(Context context, NativeAd nativeAd) {
        super(context, nativeAd);
        mCloseView = new Button(context);
        mCloseView.setText("Close");
        // Added after the base card's views, so in the vertical layout the close button sits below
        // the call to action.
        addView(mCloseView);
    }

    public void setCloseViewOnClickListener(OnClickListener listener) {
        mCloseView.setOnClickListener(listener);
    }

    /** Drops the card's listeners, so nothing reaches the finished activity. */
    public void destroy() {
        setOnClickListener(null);
        mCloseView.setOnClickListener(null);
    }
}
