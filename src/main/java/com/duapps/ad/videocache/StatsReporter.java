/*
 * Every report becomes one flat JSON object whose "key" names the report. send builds it from
 * name/value pairs and passes it to sendRaw, which hands the text to VideoSdk.dataSource under
 * category "vsdk". sendEvent puts its four fixed fields in front of the caller's params.
 */
package com.duapps.ad.videocache;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video module's stats: each event a JSON object with its "key", handed at once to VideoSdk's
 * data source (ToolStatsCore, category "vsdk").
 */
public class StatsReporter {
    public static class StatsParam {
        final String name;
        final Object value;

        public StatsParam(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    /** A video event of a slot's channel: its type, value and params. */
    public static void sendEvent(Context context, String channel, int slotId, int type, long value, StatsParam... params) {
        StatsParam[] fields = new StatsParam[params.length + 4];
        fields[0] = new StatsParam("ch", channel);
        fields[1] = new StatsParam("sid", slotId);
        fields[2] = new StatsParam("type", type);
        fields[3] = new StatsParam("value", value);
        // The caller's params go after the fixed four, and put overwrites by name, so a param
        // named "sid" replaces the slot id.
        System.arraycopy(params, 0, fields, 4, params.length);
        send(context, "video", fields);
    }

    public static void sendRaw(Context context, String rawJson) {
        VideoSdk.dataSource.reportEventNow(context, "vsdk", rawJson);
    }

    public static void reportShowStatus(Context context, int pid, int status) {
        send(context, "show_status", new StatsParam("sid", pid), new StatsParam("status", status));
    }

    public static void reportLoadResult(int pid, int code, long costMillis) {
        // Uses VideoSdk.appContext, since no context is passed in.
        send(VideoSdk.appContext, "load", new StatsParam("sid", pid), new StatsParam("code", code), new StatsParam("tsi", costMillis));
    }

    public static void reportClick(Context context, String channel, int pid) {
        // For example, reportClick(c, "download", 5) sends
        // {"key":"click","ch":"download","sid":5}.
        send(context, "click", new StatsParam("ch", channel), new StatsParam("sid", pid));
    }

    public static void reportShow(Context context, int id, int value) {
        send(context, "show", new StatsParam("sid", id), new StatsParam("value", value));
    }

    private static void send(Context context, String key, StatsParam... params) {
        JSONObject event = new JSONObject();
        try {
            event.put("key", key);
            for (StatsParam param : params) {
                event.put(param.name, JSONObject.wrap(param.value));
            }
        } catch (JSONException e) {
            AdLog.log("stats " + key + ": " + e);
        }
        sendRaw(context, event.toString());
    }
}
