/*
 * Keeps one lazily created instance, holding the Context from the first getInstance call, and
 * receives event keys from AdManager. sendAdEvent logs the key when debugging is on and builds a
 * Bundle with a times count of one.
 */
package net.lanrabex.game.ballbattle.manager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AdEventTracker {

    private Context context;
    private static AdEventTracker instance;
    private static final String TAG = AdEventTracker.class.getSimpleName();

    private AdEventTracker(Context context) {
        this.context = context;
    }

    public static AdEventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AdEventTracker(context);
        }
        return instance;
    }

    public void sendAdEvent(String key) {
        if (DebugFlags.debugEnabled) {
            Log.d(TAG, "==================sendToRemotesAds key:" + key);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("times", 1);
    }
}
