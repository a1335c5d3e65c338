package com.duapps.ad.videocache;

/** A log message under its title. */
public class LogFormatter {
    public static String format(String title, String message) {
        // Example: format("load", "ok") gives "[load] ok".
        return "[" + title + "] " + message;
    }
}
