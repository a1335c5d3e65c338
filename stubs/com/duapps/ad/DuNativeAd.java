/*
 * Stand-in for the DU ad SDK's DuNativeAd (an ad service, not rebuilt here): the native ads of a
 * placement that assets/dap_ads.json lists. load() loads one ad for getDuAdData; fill() fills a
 * cache of up to `count` ads that getCacheAd hands out one at a time. Another placement gets the
 * SDK's failure. Callbacks arrive on the main looper.
 */
package com.duapps.ad;

import android.content.Context;

import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.entity.strategy.NativeAd;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DuNativeAd {
    private final Context context;
    private final int placementId;
    private final int count;
    private final List<NativeAd> cache = new ArrayList<>();
    private DuAdListener listener;
    private NativeAd data;

    public DuNativeAd(Context context, int placementId) {
        this(context, placementId, 1);
    }

    public DuNativeAd(Context context, int placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setMobulaAdListener(DuAdListener listener) {
        this.listener = listener;
    }

    private NativeAd serve() {
        JSONObject ad = DuAdNetwork.ad(placementId);
        if (ad == null) {
            return null;
        }
        return new NativeAd(context, ad, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onClick(DuNativeAd.this);
                }
            }
        });
    }

    public void load() {
        DuAdNetwork.post(new Runnable() {
            @Override
            public void run() {
                data = serve();
                if (listener == null) {
                    return;
                }
                if (data != null) {
                    listener.onAdLoaded(DuNativeAd.this);
                } else {
                    listener.onError(DuNativeAd.this, new AdError(DuAdNetwork.NO_FILL, "no fill"));
                }
            }
        });
    }

    public void fill() {
        DuAdNetwork.post(new Runnable() {
            @Override
            public void run() {
                NativeAd ad;
                while (cache.size() < count && (ad = serve()) != null) {
                    cache.add(ad);
                }
            }
        });
    }

    public int getTotal() {
        return cache.size();
    }

    public NativeAd getCacheAd() {
        return cache.isEmpty() ? null : cache.remove(0);
    }

    public NativeAd getDuAdData() {
        return data;
    }

    public void destroy() {
        listener = null;
        data = null;
        cache.clear();
    }
}
