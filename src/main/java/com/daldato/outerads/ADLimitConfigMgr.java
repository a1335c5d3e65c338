/*
 * Stores show counters, window start times, last-show timestamps and on/off switches for several
 * ad kinds, each marked by a short key prefix, in one private SharedPreferences file. Every
 * accessor opens that file by name again, so all of them share one store and see each other's
 * writes; writes go through SharedPreferencesCompat.apply. Timestamp setters always store the
 * current time rather than a passed value. For the IS and pop kinds, an increase method combines
 * the stored begin time and count into a rolling 24-hour show counter.
 */
package com.daldato.outerads;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.duapps.ad.base.SharedPreferencesCompat;

public class ADLimitConfigMgr {
    /**
     * Private keys are reachable only through the accessors below. The public ones can also be
     * read directly by other classes against the same file.
     */
    private static final String KEY_SP_SWITCH = "key_sp_switch";
    private static final String KEY_FS_SWITCH = "key_fs_switch";
    /**
     * The single preference file that every method opens, always with MODE_PRIVATE.
     */
    private static final String DX_AD_LIMIT_CONFIG_FILE = "outer_ads_limit_config";
    private final static String KEY_IS_ORGANIC_USER = "key_is_organic_user";
    private final static String KEY_EX_SWITCH = "key_ex_switch";
    private static final String KEY_SP_BEGIN = "sp_begin";
    private static final String KEY_SP_SHOW_COUNT = "sp_show_count";
    private static final String KEY_IS_BEGIN = "is_begin";
    private static final String KEY_IS_SHOW_COUNT = "is_show_count";
    private static final String KEY_FIRST_ACTIVE_TIME = "first_active_time";
    private static final String KEY_NO_SHOW_INDEX = "no_show_index";
    private static final String KEY_NO_SHOW_ACTION = "no_action";
    private static final String KEY_POP_BEGIN = "pop_begin";
    private static final String KEY_POP_SHOW_COUNT = "pop_show_count";
    public final static String KEY_NO_SHOW_TIME = "no_show_time";
    public final static String KEY_FS_SHOW_TIME = "fs_show_time";
    public final static String KEY_SP_GRID_SHOW_COUNT = "sp_grid_show_count";
    public final static String KEY_FS_GRID_SHOW_COUNT = "fs_grid_show_count";
    public final static String KEY_SP_GRID_BEGIN = "sp_grid_begin";
    public final static String KEY_FS_GRID_BEGIN = "fs_grid_begin";
    public final static String KEY_FS_SHOW_COUNT = "fs_show_count";
    public final static String KEY_FS_BEGIN = "fs_begin";
    public final static String KEY_SP_GRID_SHOW_TIME = "sp_grid_show_time";
    public final static String KEY_FS_GRID_SHOW_TIME = "fs_grid_show_time";
    public final static String KEY_EX_SHOW_COUNT = "ex_show_count";
    public final static String KEY_EX_BEGIN = "ex_begin";


    /**
     * Static methods only; the private constructor prevents instances.
     */
    private ADLimitConfigMgr() {}

    /**
     * Returns the count exactly as stored, whatever the age of the IS begin time; only
     * increaseInterstitialAdShowCounts resets it. Returns 0 before anything was stored.
     */
    public static int getISShowCounts(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        return settings.getInt(KEY_IS_SHOW_COUNT, 0);
    }

    /**
     * 0 means no window has started. increaseInterstitialAdShowCounts treats 0 as expired, since
     * any current time minus 0 exceeds a day.
     */
    public static long getISBeginTimeOfDay(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        return settings.getLong(KEY_IS_BEGIN, 0);
    }

    /**
     * Stamps the IS window start with System.currentTimeMillis(); no variant here takes an
     * explicit time.
     */
    public static void setISBeginTimeOfDay(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong(KEY_IS_BEGIN, System.currentTimeMillis());
        SharedPreferencesCompat.apply(edit);

    }

    /**
     * Stores showCounts as given, with no range check, and leaves the begin time alone.
     */
    public static void setISShowCounts(Context context, int showCounts) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(KEY_IS_SHOW_COUNT, showCounts);
        SharedPreferencesCompat.apply(edit);
    }

    /**
     * Runs the rolling window. If more than AlarmManager.INTERVAL_DAY (86,400,000 ms) has passed
     * since the IS begin time, the window restarts now with count 1; otherwise the stored count
     * rises by one. For example, with begin T and count 3, a call at T plus 23 hours stores 4, and
     * a call at T plus 25 hours resets the begin time and stores 1.
     */
    public static void increaseInterstitialAdShowCounts(Context context) {
        final long beginTime = getISBeginTimeOfDay(context);
        int showCounts;
        // The comparison is strict, so a call exactly one day after the begin time still counts in
        // the old window. The new window starts at the first show after expiry, not at a fixed
        // time of day.
        if (System.currentTimeMillis() - beginTime > AlarmManager.INTERVAL_DAY) {
            // On a reset the old count is not read; it is simply overwritten with 1 below. Begin
            // time and count are written in two separate edits.
            setISBeginTimeOfDay(context);
            showCounts = 1;
        } else {
            showCounts = getISShowCounts(context) + 1;
        }
        setISShowCounts(context, showCounts);
    }


    /**
     * The SP begin time and count have the same shape as the IS pair, but no method in this class
     * advances them together. 0 means never started.
     */
    public static long getSPBeginTimeOfDay(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        return settings.getLong(KEY_SP_BEGIN, 0);
    }

    /**
     * Stamps the SP window start with the current time.
     */
    public static void setSPBeginTimeOfDay(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong(KEY_SP_BEGIN, System.currentTimeMillis());
        SharedPreferencesCompat.apply(edit);

    }

    /**
     * Returns 0 when no SP count has been stored.
     */
    public static int getSPShowCounts(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        return settings.getInt(KEY_SP_SHOW_COUNT, 0);
    }

    /**
     * Stores the SP count as given, independently of the begin time.
     */
    public static void setSPShowCounts(Context context, int showCounts) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(KEY_SP_SHOW_COUNT, showCounts);
        SharedPreferencesCompat.apply(edit);
    }

    /**
     * Stores the SP switch; getSPSwitch reads it back.
     */
    public static void setSPSwitch(Context context, boolean isOn) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(KEY_SP_SWITCH, isOn);
        SharedPreferencesCompat.apply(edit);
    }

    /**
     * Defaults to true, so the SP switch reads as on until false has been stored.
     */
    public static boolean getSPSwitch(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        return settings.getBoolean(KEY_SP_SWITCH, true);
    }

    /**
     * Stores the FS switch; getFSSwitch reads it back.
     */
    public static void setFSSwitch(Context context, boolean isOn) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(KEY_FS_SWITCH, isOn);
        SharedPreferencesCompat.apply(edit);
    }

    /**
     * Like the SP switch, this reads as on when never set.
     */
    public static boolean getFSSwitch(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        return settings.getBoolean(KEY_FS_SWITCH, true);
    }

    /**
     * Stores the organic-user flag under KEY_IS_ORGANIC_USER.
     */
    public static void setIsOrganicUser(Context context, boolean isOrganicUser) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(KEY_IS_ORGANIC_USER, isOrganicUser);
        SharedPreferencesCompat.apply(edit);
    }

    /**
     * Returns true until setIsOrganicUser(context, false) has been stored.
     */
    public static boolean isOrganicUser(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        return settings.getBoolean(KEY_IS_ORGANIC_USER, true);
    }

    /**
     * Overwrites any earlier value with the current time on every call; nothing here keeps a value
     * that is already set.
     */
    public static void setFirstActiveTime(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong(KEY_FIRST_ACTIVE_TIME, System.currentTimeMillis());
        SharedPreferencesCompat.apply(edit);
    }

    /**
     * Returns 0 when setFirstActiveTime has never run.
     */
    public static long getFirstActiveTime(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        return settings.getLong(KEY_FIRST_ACTIVE_TIME, 0);
    }

    /**
     * Stores the index as given, with no bounds check.
     */
    public static void setNOShowIndex(Context context, int showIndex) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(KEY_NO_SHOW_INDEX, showIndex);
        SharedPreferencesCompat.apply(edit);
    }

    /**
     * Returns 0 when no NO index has been stored.
     */
    public static int getNOShowIndex(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        return settings.getInt(KEY_NO_SHOW_INDEX, 0);
    }

    /**
     * Stores the action string as given; a later call replaces it.
     */
    public static void setNOBroadcastAction(Context context, String action) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(KEY_NO_SHOW_ACTION, action);
        SharedPreferencesCompat.apply(edit);
    }

    /**
     * Falls back to an empty string rather than null, so the result can be used without a null
     * check.
     */
    public static String getNOBroadcastAction(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        return settings.getString(KEY_NO_SHOW_ACTION, "");
    }

    /**
     * The pop window start; it stays 0 until increasePopAdShowCounts first resets it.
     */
    public static long getPopBeginTimeOfDay(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        return settings.getLong(KEY_POP_BEGIN, 0);
    }

    /**
     * Stamps the pop window start with the current time.
     */
    public static void setPopBeginTimeOfDay(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong(KEY_POP_BEGIN, System.currentTimeMillis());
        SharedPreferencesCompat.apply(edit);
    }

    /**
     * Returns 0 when no pop count has been stored.
     */
    public static int getPopShowCounts(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        return settings.getInt(KEY_POP_SHOW_COUNT, 0);
    }

    /**
     * Stores the pop count as given, without touching the begin time.
     */
    public static void setPopShowCounts(Context context, int showCounts) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(KEY_POP_SHOW_COUNT, showCounts);
        SharedPreferencesCompat.apply(edit);
    }

    /**
     * Records the current time under the public KEY_NO_SHOW_TIME key.
     */
    public static void setNOLastShowTime(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong(KEY_NO_SHOW_TIME, System.currentTimeMillis());
        SharedPreferencesCompat.apply(edit);
    }

    /**
     * Returns 0 if no NO show was recorded, so an elapsed-time check against it sees a gap as
     * large as the current time itself.
     */
    public static long getNOLastShowTime(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        return settings.getLong(KEY_NO_SHOW_TIME, 0);
    }

    /**
     * Records the current time under the public KEY_FS_SHOW_TIME key.
     */
    public static void setFSLastShowTime(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong(KEY_FS_SHOW_TIME, System.currentTimeMillis());
        SharedPreferencesCompat.apply(edit);
    }

    /**
     * Returns 0 if no FS show time was recorded.
     */
    public static long getFSLastShowTime(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        return settings.getLong(KEY_FS_SHOW_TIME, 0);
    }

    /**
     * The FS grid count is kept under its own key, separate from the FS count, and returns 0 when
     * unset.
     */
    public static int getFSGridShowCounts(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        return settings.getInt(KEY_FS_GRID_SHOW_COUNT, 0);
    }

    /**
     * Stores the FS grid count as given.
     */
    public static void setFSGridShowCounts(Context context, int showCounts) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(KEY_FS_GRID_SHOW_COUNT, showCounts);
        SharedPreferencesCompat.apply(edit);
    }

    /**
     * Returns 0 when no FS count has been stored.
     */
    public static int getFSShowCounts(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        return settings.getInt(KEY_FS_SHOW_COUNT, 0);
    }

    /**
     * Stores the FS count as given; nothing here checks it against the FS begin time.
     */
    public static void setFSShowCounts(Context context, int showCounts) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(KEY_FS_SHOW_COUNT, showCounts);
        SharedPreferencesCompat.apply(edit);
    }

    /**
     * Returns 0 until setSPGridBeginTimeOfDay has run.
     */
    public static long getSPGridBeginTimeOfDay(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        return settings.getLong(KEY_SP_GRID_BEGIN, 0);
    }

    /**
     * Stamps the SP grid window start with the current time.
     */
    public static void setSPGridBeginTimeOfDay(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong(KEY_SP_GRID_BEGIN, System.currentTimeMillis());
        SharedPreferencesCompat.apply(edit);
    }

    /**
     * Returns 0 until setFSGridBeginTimeOfDay has run.
     */
    public static long getFSGridBeginTimeOfDay(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        return settings.getLong(KEY_FS_GRID_BEGIN, 0);
    }

    /**
     * Stamps the FS grid window start with the current time.
     */
    public static void setFSGridBeginTimeOfDay(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong(KEY_FS_GRID_BEGIN, System.currentTimeMillis());
        SharedPreferencesCompat.apply(edit);
    }

    /**
     * Returns 0 until setFSBeginTimeOfDay has run.
     */
    public static long getFSBeginTimeOfDay(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        return settings.getLong(KEY_FS_BEGIN, 0);
    }

    /**
     * Stamps the FS window start with the current time.
     */
    public static void setFSBeginTimeOfDay(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong(KEY_FS_BEGIN, System.currentTimeMillis());
        SharedPreferencesCompat.apply(edit);
    }

    /**
     * Applies the same rolling 24-hour scheme as increaseInterstitialAdShowCounts to the pop begin
     * time and count. An unset begin time of 0 makes the first call start a window with count 1.
     */
    public static void increasePopAdShowCounts(Context context) {
        final long beginTime = ADLimitConfigMgr.getPopBeginTimeOfDay(context);
        int showCounts;
        if (System.currentTimeMillis() - beginTime > AlarmManager.INTERVAL_DAY) {
            ADLimitConfigMgr.setPopBeginTimeOfDay(context);
            showCounts = 1;
        } else {
            showCounts = ADLimitConfigMgr.getPopShowCounts(context) + 1;
        }
        ADLimitConfigMgr.setPopShowCounts(context, showCounts);
    }

    /**
     * Records the current time as the last SP grid show.
     */
    public static void setSPGridLastShowTime(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong(KEY_SP_GRID_SHOW_TIME, System.currentTimeMillis());
        SharedPreferencesCompat.apply(edit);
    }

    /**
     * Returns 0 if no SP grid show time was recorded.
     */
    public static long getSPGridLastShowTime(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                Context.MODE_PRIVATE);
        return settings.getLong(KEY_SP_GRID_SHOW_TIME, 0);
    }

    /**
     * Records the current time as the last FS grid show.
     */
    public static void setFSGridLastShowTime(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong(KEY_FS_GRID_SHOW_TIME, System.currentTimeMillis());
        SharedPreferencesCompat.apply(edit);
    }

    /**
     * Returns 0 if no FS grid show time was recorded.
     */
    public static long getFSGridLastShowTime(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                Context.MODE_PRIVATE);
        return settings.getLong(KEY_FS_GRID_SHOW_TIME, 0);
    }

    /**
     * Stores the EX switch; getEXSwitch reads it back.
     */
    public static void setEXSwitch(Context context, boolean isOn) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(KEY_EX_SWITCH, isOn);
        SharedPreferencesCompat.apply(edit);
    }

    /**
     * Like the SP and FS switches, defaults to on when never set.
     */
    public static boolean getEXSwitch(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                Context.MODE_PRIVATE);
        return settings.getBoolean(KEY_EX_SWITCH, true);
    }
    /**
     * Returns 0 when no EX count has been stored.
     */
    public static int getEXShowCounts(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                Context.MODE_PRIVATE);
        return settings.getInt(KEY_EX_SHOW_COUNT, 0);
    }

    /**
     * Stores the EX count as given, independently of the EX begin time.
     */
    public static void setEXShowCounts(Context context, int showCounts) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(KEY_EX_SHOW_COUNT, showCounts);
        SharedPreferencesCompat.apply(edit);
    }

    /**
     * Returns 0 until setEXBeginTimeOfDay has run.
     */
    public static long getEXBeginTimeOfDay(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                Context.MODE_PRIVATE);
        return settings.getLong(KEY_EX_BEGIN, 0);
    }

    /**
     * Stamps the EX window start with the current time.
     */
    public static void setEXBeginTimeOfDay(Context context) {
        final SharedPreferences settings = context.getSharedPreferences(DX_AD_LIMIT_CONFIG_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong(KEY_EX_BEGIN, System.currentTimeMillis());
        SharedPreferencesCompat.apply(edit);
    }

}
