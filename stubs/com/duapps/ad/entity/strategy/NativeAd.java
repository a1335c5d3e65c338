/*
 * Stand-in for the DU ad SDK's NativeAd (an ad service, not rebuilt here): one ad from
 * assets/dap_ads.json. An ad of source type "admobis" or "fbis" carries the matching interstitial
 * stand-in as its real data. A click on a view registered with it, or on that interstitial, is
 * the ad's click: it goes to its DuAdDataCallBack and to its DuNativeAd's listener. An ad with a
 * "video" (its URL, set by DuNativeAdsManager with the load's "logid") has a video controller.
 */
package com.duapps.ad.entity.strategy;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.duapps.ad.DuAdDataCallBack;

import org.json.JSONObject;

public class NativeAd {
    private final JSONObject ad;
    private final Runnable onClick;
    private final Object realData;
    private final VideoController videoController;
    private DuAdDataCallBack callBack;
    private final View.OnClickListener tap = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callBack != null) {
                callBack.onAdClick();
            }
            onClick.run();
        }
    };

    public NativeAd(Context context, JSONObject ad, Runnable onClick) {
        this.ad = ad;
        this.onClick = onClick;
        if ("admobis".equals(getSourceType())) {
            realData = new com.google.android.gms.ads.InterstitialAd(context, ad, tap);
        } else if ("fbis".equals(getSourceType())) {
            realData = new com.facebook.ads.InterstitialAd(context, ad, tap);
        } else {
            realData = null;
        }
        videoController = ad.has("video") ? new VideoController(ad) : null;
    }

    /** The player's handle on an ad's video: "logid$$%video URL", and the video's key frame. */
    public static class VideoController {
        private final JSONObject ad;

        VideoController(JSONObject ad) {
            this.ad = ad;
        }

        public int getKeyMillis() {
            return ad.optInt("key_millis");
        }

        @Override
        public String toString() {
            return ad.optString("logid") + "$$%" + ad.optString("video");
        }
    }

    public String getId() {
        return ad.optString("id");
    }

    public String getAdSocialContext() {
        return ad.optString("social");
    }

    public String getAdSource() {
        return getSourceType();
    }

    public float getAdStarRating() {
        return (float) ad.optDouble("rating", 0);
    }

    public String getAdCoverImageUrl() {
        return ad.optString("cover", null);
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public String getAdTitle() {
        return ad.optString("title");
    }

    public String getAdBody() {
        return ad.optString("text");
    }

    public String getAdIconUrl() {
        return ad.optString("icon", null);
    }

    public String getAdCallToAction() {
        return ad.optString("action");
    }

    public String getSourceType() {
        return ad.optString("source");
    }

    public int getAdChannelType() {
        return ad.optInt("channel");
    }

    public Object getRealData() {
        return realData;
    }

    public void setMobulaAdListener(DuAdDataCallBack callBack) {
        this.callBack = callBack;
    }

    /** The ad is seen in this view, and a click on the view is the ad's click. */
    public void registerViewForInteraction(View view) {
        view.setOnClickListener(tap);
        Log.i("NativeAd", "impression: " + getAdTitle());
    }
}
