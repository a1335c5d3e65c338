package com.duapps.ad.videocache;

import android.content.Context;

/**
 * What the video ad managers of a slot share: the context, the slot (a placement id), the channel
 * ("download" or "facebook"), the config, and the listener its caller sets, which hears each
 * status: 1 an impression or a play, 2 an AdResult, 3 a ready ad (an AdReadyEvent or an
 * AdProvider), 4 an error.
 */
public abstract class BaseAdManager<T> {
    /** Hears a manager's statuses, on the thread that reached them. */
    public interface StatusListener {
        void onStatus(int status, Object data);
    }

    final Context context;
    final int slotId;
    final String channel;
    boolean initialized;
    AdConfig config;
    /**
     * One listener only: setListener replaces the previous one, and null silences the statuses.
     */
    private StatusListener listener;

    BaseAdManager(Context context, int slotId, String channel) {
        this.context = context;
        this.slotId = slotId;
        this.channel = channel;
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    /**
     * Every lifecycle step is empty by default; a manager overrides only the ones it uses.
     */
    public void init(Context context, AdConfig config) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void resume() {
    }

    public void onDestroy() {
    }

    void notifyListener(int status, Object data) {
        // Logged even without a listener, so statuses reached before setListener still show in the
        // log.
        AdLog.log(channel + " " + slotId + " status " + status + ": " + data);
        if (listener != null) {
            listener.onStatus(status, data);
        }
    }
}
