package com.duapps.ad.videocache;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A slot's video config as the config puller saved it (VideoSdk.getVideoConfig), for example
 * {"download": {"only_wifi": true}}. It is empty until the first pull.
 */
public class AdConfig {
    public final boolean isEmpty;

    private final JSONObject json;

    private AdConfig(JSONObject json) {
        this.json = json;
        // A saved "{}", an empty string or unparsable text all count as empty, so isOnlyWifi
        // answers true for every channel.
        isEmpty = json.length() == 0;
    }

    public static AdConfig getConfig(int slotId) {
        String saved = VideoSdk.getVideoConfig(slotId);
        try {
            return new AdConfig(TextUtils.isEmpty(saved) ? new JSONObject() : new JSONObject(saved));
        } catch (JSONException e) {
            AdLog.log("bad video config for " + slotId + ": " + saved);
            return new AdConfig(new JSONObject());
        }
    }

    /** Whether the channel may use Wi-Fi only; until a config is pulled, it may. */
    public boolean isOnlyWifi(String channel) {
        JSONObject channelConfig = json.optJSONObject(channel);
        // && binds before ||. Once a config exists, a missing channel or flag gives false.
        return isEmpty || channelConfig != null && channelConfig.optBoolean("only_wifi");
    }
}
