package com.duapps.ad.videocache;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Follows the app's Activities once VideoSdk.init has registered its callbacks on the Application,
 * as the mediation SDKs that show videos need; it logs each one resumed and paused.
 */
public class ActivityMonitor {
    public static final String LOG_TAG = "ActivityMonitor";

    private static final ActivityMonitor INSTANCE = new ActivityMonitor();

    /**
     * This class never sets it. Registering lifecycleCallbacks twice on the Application would log
     * each event twice.
     */
    public static boolean callbacksRegistered;

    /**
     * Keeps no Activity reference. Only resume and pause are logged; the other callbacks do
     * nothing.
     */
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.d(LOG_TAG, "resumed " + activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.d(LOG_TAG, "paused " + activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public static ActivityMonitor getInstance() {
        return INSTANCE;
    }
}
