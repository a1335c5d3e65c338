/*
 * Displays the interstitial ad cached by InterstitialAdController and relays clicks and dismissal
 * to the controller's OnAdCallBack. onCreate runs showAd once. With no cache it dismisses and
 * finishes. For Facebook channel types it hands the ad to the SDK and finishes at once. Otherwise
 * it sets an ADInterstitialCardView as content. notifyDismiss destroys the controller, which nulls
 * the callback, so later dismiss or click notifications do nothing until a new loadAd.
 */
package com.daldato.outerads.ad.interstitial;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.StatsReportHelper;
import com.daldato.outerads.ad.base.ADCardController;
import com.daldato.outerads.ad.base.ADCardFactory;
import com.daldato.outerads.ad.view.ADInterstitialCardView;
import com.daldato.outerads.ad.view.DXClickListener;
import com.daldato.outerads.utils.LogHelper;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.entity.strategy.NativeAd;

public class InterstitialAdActivity extends Activity {
    private ADInterstitialCardView cardView;

    @Override
    public void onBackPressed() {
        // Notifies before super, because super finishes the activity.
        notifyDismiss();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LogHelper.DEBUG) {
            LogHelper.d("InterstitialAdActivity", "InterstitialAdActivity onCreate");
        }
        showAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The card exists only on the card path; the no-cache and Facebook paths finish without
        // one, hence the null check.
        if (cardView != null) {
            cardView.destroy();
            cardView = null;
        }
    }

    private void notifyClick() {
        OnAdCallBack adCallBack = InterstitialAdController.getInstance(InterstitialAdActivity.this).getCallBack();
        if (adCallBack != null) {
            adCallBack.onAdClick();
        }
    }

    private void notifyDismiss() {
        OnAdCallBack adCallBack = InterstitialAdController.getInstance(InterstitialAdActivity.this).getCallBack();
        if (adCallBack != null) {
            // onAdDismiss fires only while a callback is set. destroy then nulls it, so a second
            // dismiss from back, close or the SDK reports nothing.
            adCallBack.onAdDismiss();
            InterstitialAdController.getInstance(InterstitialAdActivity.this).destroy();
        }
    }

    private void showAd() {
        NativeAd adData = InterstitialAdController.getInstance(InterstitialAdActivity.this).getCache();
        if (adData == null) {
            if (LogHelper.DEBUG) {
                LogHelper.d("InterstitialAdActivity", "No ad cache");
            }
            notifyDismiss();// no ad load
            finish();
            return;
        }

        // The SDK listener relays clicks and dismissals for ads it renders itself. Errors and load
        // events are ignored.
        adData.setMobulaAdListener(new DuAdDataCallBack() {
            @Override
            public void onAdError(AdError adError) {
            }

            @Override
            public void onAdClick() {
                if (LogHelper.DEBUG) {
                    LogHelper.d("InterstitialAdActivity", "onClick");
                }

                if (adData != null) {
                    notifyClick();
                    StatsReportHelper.reportInterstitialAdClick(InterstitialAdActivity.this, adData.getSourceType());
                }
            }

            @Override
            public void onAdLoaded(NativeAd ad) {
            }

            @Override
            public void onAdDismissed() {
                if (LogHelper.DEBUG) {
                    LogHelper.d("InterstitialAdActivity", "onAdDismissed");
                }

                if (adData != null) {
                    notifyDismiss();
                }
            }
        });

        // The show is counted and reported before the channel check, so Facebook-channel ads are
        // counted too.
        ADLimitConfigMgr.increaseInterstitialAdShowCounts(this);
        StatsReportHelper.reportInterstitialAdShow(this, adData.getSourceType());
        // AdChannelType 14, 16 or 17 means FB interstitial ads
        if (adData.getAdChannelType() == 16 || adData.getAdChannelType() == 14
                || adData.getAdChannelType() == 17) {
            try {
                // No card view exists for these channels, so null is passed. A
                // NullPointerException from the call is logged instead of crashing, and the
                // activity finishes either way.
                adData.registerViewForInteraction(null);
            } catch (NullPointerException e) {
                LogHelper.e("InterstitialAdActivity", "show FB interstitial Ad Exception: ", e);
            }
            finish();
            return;
        }

        cardView = (ADInterstitialCardView) ADCardFactory.createADCard(getApplicationContext(), ADCardController.ADCardType.INTERSTITIAL, adData);
        setContentView(cardView);

        cardView.reportShow();
        // notifyClick must run before notifyDismiss, because the dismiss destroys the controller
        // and clears the callback the click needs.
        cardView.setDXClickListener(new DXClickListener() {
            @Override
            public void onViewClicked() {
                StatsReportHelper.reportInterstitialAdClick(InterstitialAdActivity.this, adData.getSourceType());
                notifyClick();
                notifyDismiss();
                InterstitialAdActivity.this.finish();
            }
        });

        cardView.setCloseViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing counts as a dismissal only; no click is reported.
                notifyDismiss();
                InterstitialAdActivity.this.finish();
            }
        });
    }
}
