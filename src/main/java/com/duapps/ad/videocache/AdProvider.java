package com.duapps.ad.videocache;

import android.content.Context;

/** A loaded video of one ad network, handed to the caller (status 3) to be shown. */
public abstract class AdProvider {
    public abstract String getProviderName();

    public abstract boolean isReady();

    public abstract boolean release();

    public abstract void show(Context context, int id);
}
