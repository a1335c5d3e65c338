/*
 * Parses a pid's saved text into its list of sids. Null or empty text gives an empty list. Text
 * that cannot be parsed is logged, and any sids added before the error stay in the list.
 */
package com.duapps.ad.videocache;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** A pid's sids, saved as a JSON array of strings. */
public class SidConfig {
    public final List<String> sids = new ArrayList<>();

    public static SidConfig parse(int pid, String json) {
        SidConfig config = new SidConfig();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    config.sids.add(array.getString(i));
                }
            } catch (JSONException e) {
                AdLog.log("bad sids for " + pid + ": " + json);
            }
        }
        return config;
    }
}
