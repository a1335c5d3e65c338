package com.daldato.outerads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The remote config of the outer ads, read from the preferences file "outer_ads_data_pipe" where
 * the config is written. The full-screen, interstitial and exit values have one entry for organic
 * users and one for the others: the key ends in "_organic" or "_non_organic". A value that is not
 * there takes its default, with which each ad runs. Times are in hours, the notification timeout
 * in seconds and its probability in percent.
 */
public class ADDataPipeMgr {
    private static final String CONFIG_FILE = "outer_ads_data_pipe";
    private static ADDataPipeMgr sInstance;
    private final Context mContext;

    private ADDataPipeMgr(Context context) {
        // Keeps the application context, so the singleton holds no Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * The first caller's context is used; contexts passed later are ignored.
     */
    public static synchronized ADDataPipeMgr getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ADDataPipeMgr(context);
        }
        return sInstance;
    }

    private static SharedPreferences config(Context context) {
        return context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
    }

    /**
     * For example, ("fs_switch", true) gives "fs_switch_organic", and false gives
     * "fs_switch_non_organic".
     */
    private static String key(String name, boolean isOrganicUser) {
        return name + (isOrganicUser ? "_organic" : "_non_organic");
    }

    private static int getInt(Context context, String name, boolean isOrganicUser, int defValue) {
        return config(context).getInt(key(name, isOrganicUser), defValue);
    }

    private static boolean getSwitch(Context context, String name, boolean isOrganicUser) {
        // Defaults to true: a switch missing from the config leaves its ad on.
        return config(context).getBoolean(key(name, isOrganicUser), true);
    }

    public boolean getInterstitialAdSwitch(boolean isOrganicUser) {
        return getSwitch(mContext, "is_switch", isOrganicUser);
    }

    public int getInterstitialAdProTime(boolean isOrganicUser) {
        // Protection time in hours; the default 0 means none.
        return getInt(mContext, "is_pro_time", isOrganicUser, 0);
    }

    public static int getInterstitialAdShowLimit(Context context, boolean isOrganicUser) {
        // The show limit defaults to 3 for every ad.
        return getInt(context, "is_show_limit", isOrganicUser, 3);
    }

    public static boolean getExitSwitch(Context context, boolean isOrganicUser) {
        return getSwitch(context, "ex_switch", isOrganicUser);
    }

    public static int getExitProTime(Context context, boolean isOrganicUser) {
        return getInt(context, "ex_pro_time", isOrganicUser, 0);
    }

    public static int getExitShowLimit(Context context, boolean isOrganicUser) {
        return getInt(context, "ex_show_limit", isOrganicUser, 3);
    }

    public static boolean getFullScreenSwitch(Context context, boolean isOrganicUser) {
        return getSwitch(context, "fs_switch", isOrganicUser);
    }

    public static int getFullScreenProTime(Context context, boolean isOrganicUser) {
        return getInt(context, "fs_pro_time", isOrganicUser, 0);
    }

    public static int getFullScreenShowLimit(Context context, boolean isOrganicUser) {
        return getInt(context, "fs_show_limit", isOrganicUser, 3);
    }

    public static int getFullScreenIntervalTime(Context context, boolean isOrganicUser) {
        // The full-screen interval defaults to 6 hours.
        return getInt(context, "fs_interval_time", isOrganicUser, 6);
    }

    /** 0: the defaults for everyone; 1: the config for organic users; 2: for the others; else for all. */
    public static int getNotificationUserType(Context context) {
        // Notification keys carry no organic suffix, so one value covers all users.
        return config(context).getInt("no_user_type", 3);
    }

    public static int getNotificationTimeout(Context context) {
        // In seconds.
        return config(context).getInt("no_timeout", 10);
    }

    public static int getNotificationIntervalTime(Context context) {
        return config(context).getInt("no_interval_time", 24);
    }

    public static int getNotificationProbability(Context context) {
        // In percent, where 100 means every time.
        return config(context).getInt("no_probability", 100);
    }
}
