package com.daldato.common.prefs;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

/** The arguments a second process of the game gives SharedPrefsProvider for the file "ballbattle_settings". */
public final class Prefs {
    public static final String AUTHORITY = "net.lanrabex.game.ballbattle.SharedPrefsProvider";
    /**
     * The path must be "shared_prefs": getType answers "shared_prefs" only for this path once the
     * authority is set, and "none" for any other path.
     */
    public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/shared_prefs");
    public static final String FILE = "ballbattle_settings";

    private Prefs() {
    }

    /** The Bundle of ContentResolver.call. */
    public static Bundle args(String key, int type) {
        // Type codes as the tests use them: 1 int, 2 long, 3 boolean, 4 float, 5 String. The key
        // may be null for "clear".
        Bundle args = new Bundle();
        args.putString("filename", FILE);
        args.putString("key", key);
        args.putInt("type", type);
        return args;
    }

    /** The ContentValues of insert (with its method) and update. */
    public static ContentValues values(String method, String key, int type) {
        // The method stays null for update, which takes its method from the selection argument
        // instead.
        ContentValues values = new ContentValues();
        values.put("method", method);
        values.put("filename", FILE);
        values.put("key", key);
        values.put("type", type);
        return values;
    }
}
