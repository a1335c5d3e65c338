/*
 * Builds small JSON records for ad and overlay-permission events and hands them to ToolStatsCore
 * under the "behavior" category. Most methods fill a fresh JSONObject with one or more short field
 * codes and pass it to reportJson, which tags it with an "otp" field naming the event type before
 * sending. reportEvent instead builds a key, timestamp and count record with JSONStringer. Every
 * method is static, and any JSONException is caught inside the method and never reaches the
 * caller.
 */
package com.daldato.outerads;

import android.content.Context;

import com.daldato.outerads.utils.LogHelper;
import com.daldato.outerads.utils.Utils;
import com.duapps.ad.stats.ToolStatsCore;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class StatsReportHelper {
    /**
     * Private so the class is never instantiated; it is reached only through its static methods.
     */
    private StatsReportHelper() {
    }

    /**
     * 上报行为log
     * 
     * @param context
     * @param key
     *            该类型的key
     * @param count
     *            统计数
     */
    public static void reportEvent(Context context, String key, String count) {
        try {
            // The record holds the caller's key, the current time in milliseconds as "ts", and
            // count as "cnt", stored as the given String; for example key "fsacc" and count
            // "fsasf3" gives {"key":"fsacc","ts":<now>,"cnt":"fsasf3"}.
            JSONStringer stringer = new JSONStringer().object().key("key").value(key).key("ts")
                    .value(System.currentTimeMillis()).key("cnt").value(count).endObject();
            // Unlike reportJson, no "otp" field is added here; the last argument to reportEvent is
            // always 1.
            ToolStatsCore.getInstance(context).reportEvent("behavior", stringer.toString(), 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a report only when at least one overlay check fails; when both pass, nothing is sent.
     */
    public static void reportFullScreenDisableStatus(Context context) {
        boolean hwCannotDrawOverlays = Utils.isHwCannotDrawOverlays(context);
        boolean versionUpper60CannotDrawOverlays = Utils.isVersionUpper60CannotDrawOverlays(context);

        if (versionUpper60CannotDrawOverlays || hwCannotDrawOverlays) {
            JSONObject json = new JSONObject();
            try {

                // Both flags go into one record so it shows which check failed, for example hw
                // true with ver6 false, tagged "oa_fsde" by reportJson.
                json.put("hw", hwCannotDrawOverlays);
                json.put("ver6", versionUpper60CannotDrawOverlays);

                StatsReportHelper.reportJson(context, "oa_fsde", json);
            } catch (JSONException e) {
                if (LogHelper.DEBUG) {
                    LogHelper.e("StatsReportHelper", " new json of report fullScreen disable status exception : " + e.toString());
                }
            }
        }
    }

    /**
     * 全屏广告显示结束时的logEventType 1.fsasf1 : 总开关关闭 2.fsasf2 : 保护期,不允许展示广告 3.fsasf3 :
     * 达到最大展示限制次数,不允许展示广告 4.fsasf4 : 网络未连接 5.fsasf5 : 屏幕未开启或是锁屏状态 6.fsasf6 :
     * 广告加载失败或是广告未命中
     * 
     * @param context
     * @param logEventType
     */
    public static void reportFullScreenShowEnd(Context context, String logEventType) {
        // The skip reason or response code becomes the "cnt" value of a record keyed "fsacc", sent
        // through reportEvent rather than reportJson.
        StatsReportHelper.reportEvent(context, "fsacc", logEventType);
    }

    /**
     * Interstitial click and show reports differ only in their codes: "iacs"/"iac" here,
     * "iass"/"ias" in reportInterstitialAdShow.
     */
    public static void reportInterstitialAdClick(Context context, String source) {
        if (LogHelper.DEBUG) {
            LogHelper.d("StatsReportHelper", "source: " + source);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("iacs", source);
            StatsReportHelper.reportJson(context, "iac", json);
        } catch (JSONException e) {
            LogHelper.e("StatsReportHelper", "Interstitial ad click report Exception: ", e);
        }
    }

    public static void reportInterstitialAdShow(Context context, String source) {
        if (LogHelper.DEBUG) {
            LogHelper.d("StatsReportHelper", "source: " + source);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("iass", source);
            StatsReportHelper.reportJson(context, "ias", json);
        } catch (JSONException e) {
            LogHelper.e("StatsReportHelper", "Interstitial ad show report Exception: ", e);
        }
    }

    /**
     * Mutates the caller's json by adding "otp" set to key, overwriting any earlier "otp", then
     * sends its string form; every caller here builds a new JSONObject per report, so a tag never
     * carries into another record.
     */
    public static void reportJson(Context context, String key, JSONObject json) {
        try {
            json.put("otp", key);

            ToolStatsCore.getInstance(context).reportEvent("behavior", json.toString(), 1);
        } catch (JSONException e) {
            LogHelper.w("StatsReportHelper", e.getMessage(), e);
        }
    }

    /**
     * Builds the same record as the three-argument overload, but with the scene field "paock"
     * fixed to "paor".
     */
    public static void reportPopAdClick(Context context, String source) {
        if (LogHelper.DEBUG) {
            LogHelper.d("StatsReportHelper", "source: " + source);
        }
        JSONObject json = new JSONObject();
        try {
            // no matter click or show, their keys are the same, but values are different
            json.put("patck", "patc");
            json.put("pasck", source);
            json.put("paock", "paor");
            StatsReportHelper.reportJson(context, "pask", json);
        } catch (JSONException e) {
            LogHelper.e("StatsReportHelper", "PopupAd click report Exception: ", e);
        }
    }

    public static void reportPopAdClick(Context context, String source, String scene) {
        if (LogHelper.DEBUG) {
            LogHelper.d("StatsReportHelper", "source: " + source + ", scene: " + scene);
        }
        JSONObject json = new JSONObject();
        try {
            // no matter click or show, their keys are the same, but values are different
            json.put("patck", "patc");
            json.put("pasck", source);
            json.put("paock", scene);
            StatsReportHelper.reportJson(context, "pask", json);
        } catch (JSONException e) {
            LogHelper.e("StatsReportHelper", "PopupAd click report Exception: ", e);
        }
    }

    /**
     * Failure reports use their own type "pafk"; the reason goes under "pafck" and the scene under
     * "paock", the same scene field that show and click reports use.
     */
    public static void reportPopAdFailedReason(Context context, String reason, String actionScene) {
        if (LogHelper.DEBUG) {
            LogHelper.d("StatsReportHelper", "reason: " + reason + ", scene: " + actionScene);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("pafck", reason);
            json.put("paock", actionScene);
            StatsReportHelper.reportJson(context, "pafk", json);
        } catch (JSONException e) {
            LogHelper.e("StatsReportHelper", "PopupAd Failed report Exception: ", e);
        }
    }

    public static void reportPopAdShow(Context context, String source, String scene) {
        if (LogHelper.DEBUG) {
            LogHelper.d("StatsReportHelper", "source: " + source + ", scene: " + scene);
        }
        JSONObject json = new JSONObject();
        try {
            // no matter click or show, their keys are the same, but values are different
            json.put("patck", "pats");
            json.put("pasck", source);
            json.put("paock", scene);
            StatsReportHelper.reportJson(context, "pask", json);
        } catch (JSONException e) {
            LogHelper.e("StatsReportHelper", "PopupAd show report Exception: ", e);
        }
    }

    /**
     * Splash click and show reports differ only in their codes: "sacs"/"sac" here, "sass"/"sas" in
     * reportSplashAdShow.
     */
    public static void reportSplashAdClick(Context context, String source) {
        if (LogHelper.DEBUG) {
            LogHelper.d("StatsReportHelper", "source: " + source);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("sacs", source);
            StatsReportHelper.reportJson(context, "sac", json);
        } catch (JSONException e) {
            LogHelper.e("StatsReportHelper", "splash ad click report Exception: ", e);
        }
    }

    public static void reportSplashAdShow(Context context, String source) {
        if (LogHelper.DEBUG) {
            LogHelper.d("StatsReportHelper", "source: " + source);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("sass", source);
            StatsReportHelper.reportJson(context, "sas", json);
        } catch (JSONException e) {
            LogHelper.e("StatsReportHelper", "splash ad show report Exception: ", e);
        }
    }

}
