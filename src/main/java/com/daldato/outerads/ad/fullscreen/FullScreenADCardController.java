/*
 * Wraps one DuNativeAd for the full-screen placement and turns its load results into a single
 * numeric callback. loadAdCard installs a DuAdListener and starts a load, and uses the mIdle flag
 * so only one load runs at a time. The listener passes 200 on success, or the AdError code on
 * failure, to the FullscreenADListener set by setADFullscreenListener. getFullscreenCard then
 * builds a view from the loaded data, and destroy clears the listener and releases the ad.
 */
package com.daldato.outerads.ad.fullscreen;

import android.content.Context;

import com.daldato.outerads.StatsReportHelper;
import com.daldato.outerads.ad.base.ADCardController;
import com.daldato.outerads.ad.base.ADCardFactory;
import com.daldato.outerads.ad.view.BaseCardView;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.daldato.outerads.utils.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;

import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenADCardController {
    private static FullScreenADCardController sInstance;
    private Context mContext;
    private DuNativeAd mDuNativeAd;
    private FullscreenADListener mListener;
    /**
     * True when no load is in flight; volatile so a write made in a listener callback is seen by
     * the thread that calls loadAdCard.
     */
    private volatile boolean mIdle = true;

    private FullScreenADCardController(Context context, int placementId) {
        mContext = context;
        mDuNativeAd = new DuNativeAd(mContext, placementId, 1);
    }

    /**
     * Built once with the application context and the first placementId; later calls return the
     * same instance, whatever placementId they pass.
     */
    public static FullScreenADCardController getInstance(Context context, int placementId) {
        synchronized (FullScreenADCardController.class) {
            if (sInstance == null) {
                sInstance = new FullScreenADCardController(context.getApplicationContext(), placementId);
            }
        }
        return sInstance;
    }

    /**
     * Setting mIdle to true lets the next loadAdCard start a new load even if the destroyed load
     * never called back.
     */
    public void destroy() {
        mIdle = true;
        mListener = null;
        mDuNativeAd.destroy();
    }

    public DuNativeAd getDuNativeAd() {
        return mDuNativeAd;
    }

    public BaseCardView getFullscreenCard() {
        return ADCardFactory.createADCard(mContext, ADCardController.ADCardType.FULLSCREEN,
                        mDuNativeAd.getDuAdData());
    }

    public void loadAdCard() {
        if (mIdle) {
            mIdle = false;
            // The listener is replaced on every load and reads mListener only when a callback
            // fires, so a listener set after loadAdCard still receives the result.
            mDuNativeAd.setMobulaAdListener(new DuAdListener() {
                @Override
                public void onAdLoaded(DuNativeAd ad) {
                    mIdle = true;
                    if (mListener != null) {
                        // 200 is the success value the caller tests for; errors pass the SDK's own
                        // error code.
                        mListener.onResposed(200);
                    }
                }

                @Override
                public void onClick(DuNativeAd ad) {
                    LogHelper.d("FullScreenADCardController", "onClick");
                    NativeAd nativeAd = ad.getDuAdData();
                    if (nativeAd != null) {
                        // report clicks on admobis fullscreen ads
                        if (nativeAd.getSourceType().equals("admobis")) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("fsacs", "admobis");
                                StatsReportHelper.reportJson(mContext, "fsac", json);
                            } catch (JSONException e) {
                            }

                        }
                    }
                }

                @Override
                public void onError(DuNativeAd ad, AdError error) {
                    mIdle = true;
                    if (mListener != null) {
                        mListener.onResposed(error.getErrorCode());
                    }
                }
            });
            mDuNativeAd.load();
        }

    }

    public void setADFullscreenListener(FullscreenADListener listener) {
        mListener = listener;
    }
}
