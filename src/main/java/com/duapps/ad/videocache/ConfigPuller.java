/*
 * Runs on the looper it is given: message 9 first queues the next 9 eight hours on, then makes one
 * request for all enabled pids and saves each pid's config, the server's time and the client's
 * time, then dispatches event 9 to its listeners. A failed pull is only logged; the next one is
 * already queued, and nothing saved before the failure is undone.
 */
package com.duapps.ad.videocache;

import android.app.AlarmManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

/**
 * Message 9 pulls the video config of the enabled pids from the config server, whose address is
 * the system property "du.server.url": it saves each pid's config with the server's and the
 * client's times, signals event 9, and pulls again 8 hours later.
 */
public class ConfigPuller extends Handler {
    private static final String TAG = "ConfigPuller";
    static final long PULL_INTERVAL = 8 * AlarmManager.INTERVAL_HOUR;

    private static String environment = "prod";

    final Context context;

    public ConfigPuller(Context context, Looper looper) {
        super(looper);
        this.context = context;
    }

    /** The server's environment that the pulls ask for: prod, dev, test... */
    public static void setEnvironment(String env) {
        environment = env;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 9) {
            // Queued before the pull so that a pull that fails or throws still leaves the next one
            // waiting, 28,800,000 ms (8 × 3,600,000) later.
            sendEmptyMessageDelayed(9, PULL_INTERVAL);
            try {
                pull();
            } catch (IOException | JSONException | RuntimeException e) {
                Log.w(TAG, "no video config pulled", e);
            }
        }
    }

    private void pull() throws IOException, JSONException {
        // The last saved server time goes out as "ls". The server address is read from the system
        // property on every pull, so a changed property applies from the next pull.
        Uri.Builder uri = Uri.parse(System.getProperty("du.server.url") + "/vsdk/config").buildUpon()
                .appendQueryParameter("env", environment)
                .appendQueryParameter("pids", TextUtils.join(",", VideoSdk.getEnabledPids()))
                .appendQueryParameter("ls", String.valueOf(VideoSdk.getVideoServerTime()));
        List<NameValuePair> params = VideoSdk.getVsdkParams();
        if (params != null) {
            for (NameValuePair param : params) {
                uri.appendQueryParameter(param.getName(), param.getValue());
            }
        }
        JSONObject response;
        try (InputStream in = new URL(uri.build().toString()).openStream()) {
            // The \A delimiter makes the whole body one token. An empty body makes next() throw
            // NoSuchElementException, which handleMessage catches as a RuntimeException.
            response = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        JSONObject configs = response.getJSONObject("configs");
        for (int pid : VideoSdk.getEnabledPids()) {
            // A pid missing from "configs" keeps whatever config was saved for it before.
            JSONObject config = configs.optJSONObject(String.valueOf(pid));
            if (config != null) {
                VideoSdk.saveVideoConfig(pid, config.toString());
            }
        }
        // A response without "time" throws here, after the configs above are saved, so both times
        // and event 9 are then skipped.
        VideoSdk.saveVideoServerTime(response.getLong("time"));
        VideoSdk.saveVideoClientTime();
        AdLog.log("video config pulled for " + VideoSdk.getEnabledPids());
        EventDispatcher.instance.dispatch(9, "config", null);
    }
}
