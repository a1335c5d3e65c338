/*
 * The abstract source that VideoSdk is given. StatsReporter sends its JSON text through
 * reportEventNow as the action under category "vsdk". The ads for a pid arrive through the
 * AdListArrivalListener given to loadNativeAds.
 */
package com.duapps.ad.videocache;

import android.content.Context;
import android.content.SharedPreferences;

import com.duapps.ad.list.AdListArrivalListener;

import org.apache.http.NameValuePair;

import java.util.List;

/** Where VideoSdk gets its saved values, its params and its ads, and where it reports. */
public abstract class VideoDataSource {
    public SharedPreferences preferences;

    public abstract List<String> getSids(int pid);

    public abstract void reportBehavior(Context context, String action);

    public abstract void reportEvent(Context context, String category, String label);

    public abstract void reportEventNow(Context context, String category, String action);

    public abstract List<NameValuePair> getParams();

    public abstract void loadNativeAds(Context context, int pid, AdListArrivalListener callback);
}
