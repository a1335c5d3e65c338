/*
 * Stand-in for the DU ad SDK's DuNativeAdsManager (an ad service, not rebuilt here): loads up to
 * `count` ads of a placement that assets/dap_ads.json lists, with one log id per load. An ad's
 * "video" there is a path on the DU servers, whose address is the system property
 * "du.server.url" (a local server here). The answer comes on the main looper.
 */
package com.duapps.ad.list;

import android.content.Context;
import android.util.Log;

import com.duapps.ad.AdError;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.entity.strategy.NativeAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DuNativeAdsManager {
    private final Context context;
    private final int pid;
    private final int count;
    private AdListArrivalListener listener;
    private int loads;

    public DuNativeAdsManager(Context context, int pid, int count) {
        this.context = context;
        this.pid = pid;
        this.count = count;
    }

    public void setListener(AdListArrivalListener listener) {
        this.listener = listener;
    }

    public void load() {
        final String logId = pid + "-" + ++loads;
        DuAdNetwork.post(new Runnable() {
            @Override
            public void run() {
                JSONArray served = DuAdNetwork.ads("pid", String.valueOf(pid));
                if (served == null) {
                    listener.onAdError(new AdError(DuAdNetwork.NO_FILL, "no ads for placement " + pid));
                    return;
                }
                List<NativeAd> ads = new ArrayList<>();
                try {
                    for (int i = 0; i < served.length() && i < count; i++) {
                        final JSONObject ad = new JSONObject(served.getJSONObject(i).toString()).put("logid", logId);
                        if (ad.has("video")) {
                            ad.put("video", System.getProperty("du.server.url") + ad.getString("video"));
                        }
                        ads.add(new NativeAd(context, ad, new Runnable() {
                            @Override
                            public void run() {
                                Log.i("DuNativeAdsManager", "click " + ad.optString("id"));
                            }
                        }));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onAdLoaded(ads);
            }
        });
    }
}
