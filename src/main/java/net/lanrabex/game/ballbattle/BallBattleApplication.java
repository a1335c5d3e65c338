/*
 * Sets up the process: attachBaseContext installs MultiDex before onCreate runs, so classes in
 * secondary dex files can load. onCreate then turns debug logging off and starts the DU ad network
 * only in the app's main process, which is found by matching this process's pid to its name.
 */
package net.lanrabex.game.ballbattle;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.duapps.ad.base.DuAdNetwork;
import com.facebook.ads.AdSettings;

import java.util.List;

import net.lanrabex.game.ballbattle.manager.DebugFlags;

public class BallBattleApplication extends Application {

    private static final String TAG = BallBattleApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        DebugFlags.debugEnabled = false;
        if (DebugFlags.debugEnabled) {
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");
        }
        // Application.onCreate runs in every process of the app; if no name is found, equals(null)
        // is false and the ad SDK is not started.
        if (isMainProcess(this)) {
            DuAdNetwork.initWithJsonInAssets(this);
            DuAdNetwork.setAdmobTestDeviceId("YOUR_ADMOB_TEST_DEVICE_ID");
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    private static boolean isMainProcess(Context context) {
        String processName = getCurrentProcessName(context);
        return context.getPackageName().equals(processName);
    }
    private static String getCurrentProcessName(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        // Returns null when the service or the process list is unavailable or no entry has this
        // pid and a name.
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo proc : processes) {
                if (proc.pid == android.os.Process.myPid() && proc.processName != null) {
                    return proc.processName;
                }
            }
        }
        return null;
    }
}
