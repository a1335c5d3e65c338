/*
 * Sets up the video SDK from a JSON list of placement entries and then serves the stored values
 * back. init stores per-pid and app-wide network ids in shared preferences through VideoPrefs,
 * registers the activity lifecycle callbacks, and on a background task checks the ad network
 * setup, prepares the video disk cache and schedules the first config pull. The static getters
 * read those same preference keys, so they return null until init or an earlier run has stored a
 * value. The dataSource object caches the common request parameters and keeps one native ads
 * manager per pid, which loadNativeAds reuses.
 */
package com.duapps.ad.videocache;

import android.app.Application;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.list.DuNativeAdsManager;
import com.duapps.ad.stats.ToolStatsCore;
import com.duapps.ad.video.NetworkStateReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频SDK初始化工具类
 */
public class VideoSdk {

    private static final String TAG = VideoSdk.class.getSimpleName();

    /**
     * Set only by setEnvironment.
     */
    private static boolean testMode;

    /**
     * Filled by init with every entry whose pid is positive; entries are only added, so pids from
     * earlier init calls stay.
     */
    private static HashSet<Integer> enabledPids = new HashSet<Integer>(); //包含的pid列表

    /**
     * Parsed once from preferences by dataSource.getParams and then kept as an unmodifiable list.
     */
    private static List<NameValuePair> vsdkParams;

    /**
     * One manager per pid; the concurrent map plus the lock in loadNativeAds keep two callers from
     * creating two managers for the same pid.
     */
    private static final Map<Integer, DuNativeAdsManager> nativeAdsManagers = new ConcurrentHashMap<Integer, DuNativeAdsManager>();

    /**
     * Set at the start of each init call; null before the first one.
     */
    public static Context appContext;

    static VideoDataSource dataSource = new VideoDataSource() {
        @Override
        public final List<String> getSids(int pid) {
            // Sid settings are stored per pid under "key_vsdk_sid_" plus the pid and parsed afresh
            // on every call.
            return SidConfig.parse(pid, VideoPrefs.getString("key_vsdk_sid_" + pid, null)).sids;
        }

        @Override
        public final void reportBehavior(Context context, String action) {
            // Behavior events need report level 3 or higher, while the two event methods below
            // need level 1 and differ only in the last argument they pass.
            if (3 <= VideoPrefs.getReportLevel()) {
                ToolStatsCore.getInstance(context).reportEvent("behavior", action, 1);
            }
        }

        @Override
        public final void reportEvent(Context context, String category, String label) {
            if (1 <= VideoPrefs.getReportLevel()) {
                ToolStatsCore.getInstance(context).reportEvent(category, label, 0);
            }
        }

        @Override
        public final void reportEventNow(Context context, String category, String action) {
            if (1 <= VideoPrefs.getReportLevel()) {
                ToolStatsCore.getInstance(context).reportEvent(category, action, 1);
            }
        }

        @Override
        public final List<NameValuePair> getParams() {
            // On an empty preference, an empty array or a parse error the field stays null, so the
            // next call tries again; for example [{"name":"a","value":"1"}] gives one pair a=1,
            // and a missing name or value becomes an empty string.
            if (vsdkParams == null) {
                try {
                    String json = VideoPrefs.getString("key_vsdk_params", null);
                    if (TextUtils.isEmpty(json)) return null;
                    JSONArray ja = new JSONArray(json);
                    final int len = ja.length();
                    if (len > 0) {
                        List<NameValuePair> params = new ArrayList<>();
                        for (int j = 0; j < len; j++) {
                            JSONObject jo = ja.optJSONObject(j);
                            params.add(new BasicNameValuePair(jo.optString("name"), jo.optString("value")));
                        }
                        vsdkParams = Collections.unmodifiableList(params);
                    }
                } catch (Exception e) {
                    Log.e("DX-Toolbox-vSDK",
                            LogFormatter.format("params ERROR", "no params available!\nno params available!" + e.getMessage()));
                }
            }
            return vsdkParams;
        }

        @Override
        public final void loadNativeAds(Context context, int pid, AdListArrivalListener callback) {
            // The first lookup skips the lock in the common case; the second one inside the lock
            // stops two threads from both creating a manager for the same pid.
            DuNativeAdsManager manager = nativeAdsManagers.get(pid);
            if (manager == null) {
                synchronized (nativeAdsManagers) {
                    manager = nativeAdsManagers.get(pid);
                    if (manager == null) {
                        manager = new DuNativeAdsManager(context, pid, 20);
                        nativeAdsManagers.put(pid, manager);
                    }
                }
            }
            // The listener is replaced on each call, so only the latest caller for a pid gets the
            // result of this load.
            manager.setListener(callback);
            manager.load();
        }
    };


    public static void warmUp() {

    }

    public static List<String> getSids(final int pid) {
        return dataSource.getSids(pid);
    }

    public static Context getContext() {
        return appContext;
    }

    private static boolean initialized = false;

    /**
     * 视频SDK入口
     */
    public static void init(final Context context, String pidsJson) {

        appContext = context;

        // The preferences are opened on the first init only and handed to VideoPrefs before any
        // parsing, because every putString below writes through them.
        if (dataSource.preferences == null) {
            dataSource.preferences = context.getSharedPreferences("video_pref_def", Context.MODE_PRIVATE);
        }
        VideoPrefs.setPreferences(dataSource.preferences);

        try {
            // Only JSONException is caught below, so an empty pidsJson throws out of init after
            // appContext and the preferences have already been set.
            if (TextUtils.isEmpty(pidsJson)) {
                throw new IllegalArgumentException("pidsJson cannot be null");
            }
            // Expects {"video":[...]}; without a "video" array nothing is stored, and a malformed
            // entry stops the loop while earlier entries stay saved.
            JSONObject jsonObject = new JSONObject(pidsJson);
            JSONArray videoArray = jsonObject.optJSONArray("video");
            List<String> vgIds = new ArrayList<>();
            String fbid;
            String utid;
            String amid;
            String vgid;
            String intowowId;
            String applovinZoneId; // ApplovinCard
            String ironsourceId;
            String vgAppId;
            String utGid;
            String ironsourceAppkey;
            if (videoArray != null) {
                int len = videoArray.length();
                JSONObject vJson;
                int vPid;
                for (int i = 0; i < len; i++) {
                    vJson = videoArray.getJSONObject(i);
                    // An entry without a pid gets -1, so it stores only the app-wide values just
                    // below.
                    vPid = vJson.optInt("pid", -1);
                    utGid = vJson.optString("ut_gid");
                    ironsourceAppkey = vJson.optString("ironsource_appkey");
                    utid = vJson.optString("ut_pid");
                    vgid = vJson.optString("vg_pid");
                    vgAppId = vJson.optString("vg_app_id");
                    fbid = vJson.optString("fbid");
                    amid = vJson.optString("amid");
                    intowowId = vJson.optString("intowow_id");
                    applovinZoneId = vJson.optString("applovin_zone_id"); // ApplovinCard
                    ironsourceId = vJson.optString("ironsource_id");
                    // 保存gid
                    if (!TextUtils.isEmpty(utGid)) {
                        VideoPrefs.putString("ut_gid", utGid);
                    }
                    // 保存vg_app_id
                    if (!TextUtils.isEmpty(vgAppId)) {
                        VideoPrefs.putString("vg_app_id", vgAppId);
                    }
                    // 保存 ironsource_appkey
                    if (!TextUtils.isEmpty(ironsourceAppkey)) {
                        VideoPrefs.putString("ironsource_appkey", ironsourceAppkey);
                    }
                    // Per-pid ids are stored under the key name followed by the pid; for example
                    // pid 12 with fbid "x" is written to "fbid12" and read back by getFbid(12).
                    // Empty values leave any earlier stored value in place.
                    if (vPid > 0) {
                        if (!TextUtils.isEmpty(fbid)) {
                            VideoPrefs.putString("fbid" + vPid, fbid);
                        }
                        if (!TextUtils.isEmpty(amid)) {
                            VideoPrefs.putString("amid" + vPid, amid);
                        }
                        // 保存intowowId
                        if (!TextUtils.isEmpty(intowowId)) {
                            VideoPrefs.putString("intowow_id" + vPid, intowowId);
                        }
                        // ApplovinCard
                        // 保存applovin zone id
                        if (!TextUtils.isEmpty(applovinZoneId)) {
                            VideoPrefs.putString("applovin_zone_id" + vPid, applovinZoneId);
                        }
                        // 保存ironsourceId
                        if (!TextUtils.isEmpty(ironsourceId)) {
                            VideoPrefs.putString("ironsource_id" + vPid, ironsourceId);
                        }
                        if (!TextUtils.isEmpty(utid)) {
                            VideoPrefs.putString("utid" + vPid, utid);
                        }
                        if (!TextUtils.isEmpty(vgid)) {
                            VideoPrefs.putString("vgid" + vPid, vgid);
                            vgIds.add(vgid);
                        }
                        // The pid counts as enabled even when the entry carries no network ids.
                        enabledPids.add(vPid);
                    }
                }
            }
            // saveAllVgids trims the last separator, so it is only called with at least one id.
            if (!vgIds.isEmpty()) {
                saveAllVgids(vgIds);
            }
        } catch (JSONException e) {
            // 配置格式错误时忽略
        }
        final ActivityMonitor monitor = ActivityMonitor.getInstance();
        try {
            // The lifecycle callbacks need an Application, taken from the context itself or else
            // from its application context.
            Application application = null;
            if (context instanceof Application) {
                application = (Application) context;
            } else {
                Context appContext = context.getApplicationContext();
                if (appContext instanceof Application) {
                    application = (Application) appContext;
                }
            }
            if (application == null) {
                Log.e(ActivityMonitor.LOG_TAG, "not Application instance is achieved, malfunction of some mediation SDK may be found");
            } else {
                // A repeated init registers the callbacks once.
                application.unregisterActivityLifecycleCallbacks(monitor.lifecycleCallbacks);
                application.registerActivityLifecycleCallbacks(monitor.lifecycleCallbacks);
                // Set only after registration succeeds, so it stays false when no Application was
                // found.
                ActivityMonitor.callbacksRegistered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The rest of init runs on the shared executor, so the caller returns before the cache and
        // the puller are set up.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                checkAdNetworkEnvironment();
                // Refreshed on every init call, unlike the one-time setup below.
                NetworkStateReceiver.networkAvailable = NetworkUtils.isNetworkAvailable(context);
                // Only the first completed run sets up the cache and the puller; the flag is set
                // at the end of this task.
                if (!initialized) {
                    //初始化缓存目录
                    CacheLoader.getInstance().init(context, ".ducache" + File.separator + ".video");
                    // 初始化缓存功能
                    CacheConfig.Builder builder = new CacheConfig.Builder(context);
                    // 30 × 1024 × 1024 bytes, so the video disk cache is capped at 30 MiB.
                    builder.diskCacheSize = 31457280L;
                    CacheConfig cacheConfig = builder.build();
                    CacheLoader.getInstance().init(cacheConfig);
                    // 初始化时启动puller
                    new HandlerThread("vcPuller", Process.THREAD_PRIORITY_BACKGROUND) {
                        @Override
                        protected void onLooperPrepared() {
                            super.onLooperPrepared();
                            // The puller handles its messages on this background thread's looper.
                            ConfigPuller puller = new ConfigPuller(context, getLooper());
                            if (NetworkUtils.isNetworkAvailable(puller.context)) {
                                // offset is how long ago the stored client time was saved; a
                                // negative offset means the clock is now earlier, so the stored
                                // time is reset and no pull is queued. Otherwise the pull waits
                                // out the rest of PULL_INTERVAL: were the interval 60 minutes and
                                // the offset 20, message 9 would be sent after 40 minutes, and any
                                // offset past the interval sends it at once.
                                long offset = System.currentTimeMillis() - VideoSdk.getVideoClientTime();
                                if (offset < 0) {
                                    // 修正客户端当前的时间
                                    VideoSdk.saveVideoClientTime();
                                } else {
                                    long delay = ConfigPuller.PULL_INTERVAL;
                                    if (offset <= delay) {
                                        delay = delay - offset;
                                    } else {
                                        delay = 0;
                                    }
                                    puller.sendEmptyMessageDelayed(9, delay);
                                }
                            }
                        }
                    }.start();
                    initialized = true;
                }
            }
        });

    }

    /**
     * Only logs when the ad network class is missing or its init counter in preferences is not
     * positive; init carries on either way.
     */
    private static void checkAdNetworkEnvironment() {
        try {
            Class.forName("com.duapps.ad.base.DuAdNetwork");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e("DU_VIDEO_ENV_ERROR",
                    "cannot find DuAdNetwork, du video sdk cannot function normally without its support");
        }
        if (VideoPrefs.getInt("du_ad_network_init", 0) <= 0) {
            Log.e("DU_VIDEO_ENV_ERROR",
                    "cannot find DuAdNetwork libs, du video sdk cannot function normally without its support");
            Log.e("DU_VIDEO_ENV_ERROR",
                    "cannot find DuAdNetwork libs, du video sdk cannot function normally without its support");
        }
    }

    /**
     * 设置环境变量,prod为线上
     */
    public static void setEnvironment(String env) {
        // The environment is always passed to ConfigPuller, but testMode changes only for "prod",
        // "dev" and "test"; any other value leaves it as it was.
        ConfigPuller.setEnvironment(env);
        if ("prod".equals(env)) {
            testMode = false;
        } else if ("dev".equals(env) || "test".equals(env)) {
            testMode = true;
        }
    }


    /**
     * 获取客户端时间
     */
    public static long getVideoClientTime() {
        // Device time in milliseconds saved by saveVideoClientTime; the puller setup in init
        // measures its delay from it.
        return VideoPrefs.getLong("ls_video_client");
    }


    public static void saveVideoClientTime() {
        VideoPrefs.putLong("ls_video_client", System.currentTimeMillis());
    }

    public static void saveVideoConfig(int pid, String configJson) {
        // Stored under "video_config_" plus the pid; getVideoConfig reads the same key and gives
        // an empty string when nothing is stored.
        VideoPrefs.putString("video_config_" + pid, configJson);
    }

    public static void saveVideoServerTime(long serverTime) {
        // Stores a time passed in by the caller, while markVideoServerTime stores the device clock
        // under the same key.
        VideoPrefs.putLong("ls_video_server", serverTime);
    }

    public static void markVideoServerTime() {
        VideoPrefs.putLong("ls_video_server", System.currentTimeMillis());
    }

    public static long getVideoServerTime() {
        return VideoPrefs.getLong("ls_video_server");
    }

    /**
     * 获取video sdk 相关的公共参数
     */
    public static List<NameValuePair> getVsdkParams() {
        return dataSource.getParams();
    }

    public static String getUtGid() {
        return VideoPrefs.getString("ut_gid", null);
    }

    public static String getVgAppId() {
        return VideoPrefs.getString("vg_app_id", null);
    }

    public static String getVideoConfig(int pid) {
        return VideoPrefs.getString("video_config_" + pid, "");
    }

    public static HashSet<Integer> getEnabledPids() {
        // Returns the set that init adds to, so callers see pids added by later init calls.
        return enabledPids;
    }

    public static void loadNativeAds(Context context, final int pid, final AdListArrivalListener callback) {
        dataSource.loadNativeAds(context, pid, callback);
    }

    /**
     * 获取fbid
     */
    public static String getFbid(int pid) {
        return VideoPrefs.getString("fbid" + pid, null);
    }

    /**
     * 获取utid
     */
    public static String getUtid(int pid) {
        return VideoPrefs.getString("utid" + pid, null);
    }

    /**
     * 获取amid
     */
    public static String getAmid(int pid) {
        return VideoPrefs.getString("amid" + pid, null);
    }

    /**
     * 获取vgid
     */
    public static String getVgid(int pid) {
        return VideoPrefs.getString("vgid" + pid, null);
    }

    public static String[] getAllVgids() {
        String allVgids = VideoPrefs.getString("all_vgid", null);
        // The stored value joins ids with '#', so "a#b" gives ["a","b"]; an absent or empty value
        // gives null.
        return !TextUtils.isEmpty(allVgids) ? allVgids.split("#") : null;
    }

    private static void saveAllVgids(List<String> vgIds) {
        // Each id is followed by '#' and the last one is cut off, so ["a","b"] is stored as "a#b";
        // the list must not be empty, or the length set below would be -1.
        StringBuilder sb = new StringBuilder();
        for (String vgid : vgIds) {
            sb.append(vgid).append('#');
        }
        sb.setLength(sb.length() - 1);
        VideoPrefs.putString("all_vgid", sb.toString());
    }

    public static String getIntowowId(int pid) {
        // Same key pattern as the other per-pid ids: the name followed by the pid, with null when
        // nothing is stored.
        return VideoPrefs.getString("intowow_id" + pid, null);
    }


    // ApplovinCard
    public static String getApplovinZoneId(int pid) {
        return VideoPrefs.getString("applovin_zone_id" + pid, null);
    }

    // 获取ironsourceId
    public static String getIronsourceId(int pid) {
        return VideoPrefs.getString("ironsource_id" + pid, null);
    }

    // 获取ironsourceAppkey
    public static String getIronsourceAppkey() {
        // Stored once for the whole app by init rather than per pid.
        return VideoPrefs.getString("ironsource_appkey", null);
    }

}
