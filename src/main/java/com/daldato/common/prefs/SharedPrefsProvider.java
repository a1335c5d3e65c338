/*
 * Exposes the app's SharedPreferences files through a ContentProvider, so that other processes can
 * read and write them by file name. Requests arrive in one of two forms. call() takes a Bundle and
 * hands it to CallImpl, which answers with a Bundle. insert() and update() take ContentValues and
 * hand them to UpdateInsertImpl, which answers with a Uri whose text is the result, or with a row
 * count. Both helpers pick the file from "filename" and an optional "filemode", and write with
 * apply(). setProviderAuthorities must run before getType can match a URI, because the matcher and
 * contentUri are filled only there.
 */
package com.daldato.common.prefs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class SharedPrefsProvider extends ContentProvider implements NamesAndValues {
    /**
     * Static and shared by every instance. It starts empty and gains one entry per
     * setProviderAuthorities call, so until then match() returns NO_MATCH for every URI.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static String authority = null;
    /**
     * Null until setProviderAuthorities runs. It is package-private, so other classes in this
     * package can read it.
     */
    static Uri contentUri = null;
    private static final int SHARED_PREFS = 1;

    /**
     * Bundle-based handlers behind call(). Each reads "key", "type" and "value" from args as
     * needed and answers with a Bundle whose "result" is true when the operation ran.
     */
    static final class CallImpl implements NamesAndValues {
        private CallImpl() {
        }

        /**
         * The caller's "value" is passed as the default, so a missing key echoes it back. For
         * example, type 1 with value 7 and no stored entry returns value 7. Bundle.getInt yields 0
         * for a missing "type", and 0 or any unknown code matches no case. The returned Bundle is
         * then empty and has no "result" entry.
         */
        static Bundle getValue(Context context, Bundle args) {
            String key = args.getString("key");
            int type = args.getInt("type");
            SharedPreferences prefs = getPrefs(context, args);

            Bundle retValue = new Bundle();

            // type: 1 int, 2 long, 3 boolean, 4 float, 5 string
            switch (type) {
            case 3:
                boolean defaultBooleanValue = args.getBoolean("value");
                retValue.putBoolean("result", true);
                retValue.putBoolean("value", prefs.getBoolean(key, defaultBooleanValue));
                break;
            case 1:
                int defaultIntValue = args.getInt("value");
                retValue.putBoolean("result", true);
                retValue.putInt("value", prefs.getInt(key, defaultIntValue));
                break;
            case 4:
                float defaultFloatValue = args.getFloat("value");
                retValue.putBoolean("result", true);
                retValue.putFloat("value", prefs.getFloat(key, defaultFloatValue));
                break;
            case 2:
                long defaultLongValue = args.getLong("value");
                retValue.putBoolean("result", true);
                retValue.putLong("value", prefs.getLong(key, defaultLongValue));
                break;
            case 5:
                String defaultStringValue = args.getString("value");
                retValue.putBoolean("result", true);
                retValue.putString("value", prefs.getString(key, defaultStringValue));
                break;
            }

            return retValue;
        }

        /**
         * apply() updates the in-memory preferences at once and writes to disk in the background.
         * A "result" of true therefore means the edit was queued, not that it reached disk. An
         * unknown or missing type writes nothing and returns an empty Bundle; the editor taken
         * before the switch is then dropped.
         */
        static Bundle putValue(Context context, Bundle args) {
            String key = args.getString("key");
            int type = args.getInt("type");
            SharedPreferences prefs = getPrefs(context, args);

            SharedPreferences.Editor editor = prefs.edit();

            Bundle retValue = new Bundle();

            switch (type) {
            case 3:
                boolean valueBoolean = args.getBoolean("value");
                editor.putBoolean(key, valueBoolean);
                editor.apply();
                retValue.putBoolean("result", true);
                break;
            case 1:
                int valueInt = args.getInt("value");
                editor.putInt(key, valueInt);
                editor.apply();
                retValue.putBoolean("result", true);
                break;
            case 4:
                float valueFloat = args.getFloat("value");
                editor.putFloat(key, valueFloat);
                editor.apply();
                retValue.putBoolean("result", true);
                break;
            case 2:
                long valueLong = args.getLong("value");
                editor.putLong(key, valueLong);
                editor.apply();
                retValue.putBoolean("result", true);
                break;
            case 5:
                // Bundle.getString gives null when "value" is absent, and putString with a null
                // value removes the key instead of storing anything.
                String valueString = args.getString("value");
                editor.putString(key, valueString);
                editor.apply();
                retValue.putBoolean("result", true);
                break;
            }

            return retValue;
        }

        /**
         * "result" is always true. "value" tells whether the key exists in the file, whatever type
         * it was stored with.
         */
        static Bundle containsKey(Context context, Bundle args) {
            String key = args.getString("key");
            SharedPreferences prefs = getPrefs(context, args);
            boolean value = prefs.contains(key);

            Bundle retValue = new Bundle();
            retValue.putBoolean("result", true);
            retValue.putBoolean("value", value);

            return retValue;
        }

        /**
         * Reports success even when the key was absent, because removing a missing key is not an
         * error for the editor.
         */
        static Bundle removeKey(Context context, Bundle args) {
            String key = args.getString("key");
            SharedPreferences prefs = getPrefs(context, args);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();

            Bundle retValue = new Bundle();
            retValue.putBoolean("result", true);

            return retValue;
        }

        /**
         * Removes every entry of the chosen file; only "filename" and "filemode" are read from
         * args.
         */
        static Bundle clearPrefs(Context context, Bundle args) {
            SharedPreferences prefs = getPrefs(context, args);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();

            Bundle retValue = new Bundle();
            retValue.putBoolean("result", true);

            return retValue;
        }

        /**
         * filemode falls back to MODE_PRIVATE when absent. The same file name returns the
         * process-wide cached instance, so separate handler calls see each other's applied edits
         * at once.
         */
        static SharedPreferences getPrefs(Context context, Bundle args) {
            String filename = args.getString("filename");
            int filemode = args.getInt("filemode", Context.MODE_PRIVATE);
            return context.getSharedPreferences(filename, filemode);
        }
    }

    /**
     * ContentValues-based handlers behind insert() and update(). They use the same keys and type
     * codes as CallImpl. Reads answer with text wrapped in a Uri; writes answer with 1 on success
     * or 0.
     */
    static final class UpdateInsertImpl implements NamesAndValues {
        private UpdateInsertImpl() {
        }

        /**
         * Reads the stored value, falling back to "value", and returns its text through Uri.parse.
         * For example, type 2 with default 5 and no entry yields a Uri whose text is "5". "type",
         * and for types 1 to 4 also "value", must be present, since unboxing a missing Integer,
         * Long, Boolean or Float throws NullPointerException. An unknown type returns null.
         */
        static Uri queryValue(Context context, ContentValues contentValues) {
            SharedPreferences prefs = getPrefs(context, contentValues);

            int type = contentValues.getAsInteger("type");
            String key = contentValues.getAsString("key");

            Uri ret = null;

            if (1 == type) {
                int value = prefs.getInt(key, contentValues.getAsInteger("value"));
                ret = Uri.parse(Integer.toString(value));
            } else if (2 == type) {
                long value = prefs.getLong(key, contentValues.getAsLong("value"));
                ret = Uri.parse(Long.toString(value));
            } else if (3 == type) {
                boolean value = prefs.getBoolean(key, contentValues.getAsBoolean("value"));
                ret = Uri.parse(Boolean.toString(value));
            } else if (4 == type) {
                float value = prefs.getFloat(key, contentValues.getAsFloat("value"));
                ret = Uri.parse(Float.toString(value));
            } else if (5 == type) {
                String value = prefs.getString(key, contentValues.getAsString("value"));
                // A string lookup that gives null (key absent and no default) returns a null Uri,
                // the same answer as for an unknown type.
                if (null != value) {
                    ret = Uri.parse(value);
                }
            }

            return ret;
        }

        /**
         * The answer is the text "true" or "false" carried by the returned Uri.
         */
        static Uri queryContains(Context context, ContentValues contentValues) {
            SharedPreferences prefs = getPrefs(context, contentValues);

            String key = contentValues.getAsString("key");
            boolean value = prefs.contains(key);

            return Uri.parse(Boolean.toString(value));
        }

        /**
         * Returns 1 after queuing the write with apply(), or 0 for an unknown type, in which case
         * nothing is applied. As in queryValue, a missing "type" or a missing numeric or boolean
         * "value" throws on unboxing.
         */
        static int putValue(Context context, ContentValues contentValues) {
            SharedPreferences prefs = getPrefs(context, contentValues);

            int type = contentValues.getAsInteger("type");
            String key = contentValues.getAsString("key");

            SharedPreferences.Editor editor = prefs.edit();

            if (1 == type) {
                editor.putInt(key, contentValues.getAsInteger("value"));
            } else if (2 == type) {
                editor.putLong(key, contentValues.getAsLong("value"));
            } else if (3 == type) {
                editor.putBoolean(key, contentValues.getAsBoolean("value"));
            } else if (4 == type) {
                editor.putFloat(key, contentValues.getAsFloat("value"));
            } else if (5 == type) {
                editor.putString(key, contentValues.getAsString("value"));
            } else {
                return 0;
            }
            editor.apply();

            return 1;
        }

        /**
         * Returns 1 unconditionally once the clear is queued.
         */
        static int clearPrefs(Context context, ContentValues contentValues) {
            SharedPreferences prefs = getPrefs(context, contentValues);

            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();

            return 1;
        }

        /**
         * Returns 1 whether or not the key existed.
         */
        static int removeKey(Context context, ContentValues contentValues) {
            SharedPreferences prefs = getPrefs(context, contentValues);

            String key = contentValues.getAsString("key");

            SharedPreferences.Editor editor = prefs.edit();

            editor.remove(key);

            editor.apply();

            return 1;
        }

        /**
         * getAsInteger yields null when "filemode" is absent, hence the explicit fallback to
         * MODE_PRIVATE.
         */
        static SharedPreferences getPrefs(Context context, ContentValues contentValues) {
            String filename = contentValues.getAsString("filename");
            Integer filemode = contentValues.getAsInteger("filemode");
            return context.getSharedPreferences(filename, null != filemode ? filemode : Context.MODE_PRIVATE);
        }

    }

    // Not setAuthorities: the SDK 35 ContentProvider holds a final instance method of that name.
    public static void setProviderAuthorities(String authorities) {
        SharedPrefsProvider.authority = authorities;

        uriMatcher.addURI(SharedPrefsProvider.authority, "shared_prefs", SHARED_PREFS);

        contentUri = Uri.parse("content://" + SharedPrefsProvider.authority + "/" + "shared_prefs");
    }

    @Override
    public boolean onCreate() {
        // Nothing to prepare; preference files are opened on each request through getContext().
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Operations travel only through insert, update and call, so delete and query reject every
        // request.
        throw new UnsupportedOperationException("delete");
    }

    @Override
    public String getType(Uri uri) {
        // Returns the plain label "shared_prefs" for the registered path and "none" for anything
        // else, not a MIME type.
        String type = "none";

        switch (uriMatcher.match(uri)) {
        case SHARED_PREFS:
            type = "shared_prefs";
            break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentvalues) {
        // insert serves reads: "method" selects get or contains, and the answer comes back as the
        // returned Uri. Null values or any other method return null, and the uri argument is not
        // consulted.
        Uri ret = null;

        if (null != contentvalues) {
            String method = contentvalues.getAsString("method");
            Context context = getContext();
            if ("get".equals(method)) {
                ret = UpdateInsertImpl.queryValue(context, contentvalues);
            } else if ("contains".equals(method)) {
                ret = UpdateInsertImpl.queryContains(context, contentvalues);
            }

        }

        return ret;
    }

    public static boolean isProviderProcess(Context context) {
        // Returns false for every context; the argument is not read.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("query");
    }

    @Override
    public int update(Uri uri, ContentValues contentvalues, String selection, String[] selectionArgs) {
        // The selection string, not the URI, names the operation: put, clear or remove. Null
        // values, an empty selection or any other selection return 0, and nothing is written.
        int ret = 0;

        if (null != contentvalues && !TextUtils.isEmpty(selection)) {
            Context context = getContext();
            if ("put".equals(selection)) {
                ret = UpdateInsertImpl.putValue(context, contentvalues);
            } else if ("clear".equals(selection)) {
                ret = UpdateInsertImpl.clearPrefs(context, contentvalues);
            } else if ("remove".equals(selection)) {
                ret = UpdateInsertImpl.removeKey(context, contentvalues);
            }

        }

        return ret;
    }

    @Override
    public Bundle call(String method, String name, Bundle args) {
        // A null method or null args, or a method other than get, put, contains, remove or clear,
        // gives null. The name argument is not read.
        if (null != method && null != args) {
            Bundle retValue = null;

            Context context = getContext();
            if ("get".equals(method)) {
                retValue = CallImpl.getValue(context, args);
            } else if ("put".equals(method)) {
                retValue = CallImpl.putValue(context, args);
            } else if ("contains".equals(method)) {
                retValue = CallImpl.containsKey(context, args);
            } else if ("remove".equals(method)) {
                retValue = CallImpl.removeKey(context, args);
            } else if ("clear".equals(method)) {
                retValue = CallImpl.clearPrefs(context, args);
            }

            return retValue;
        }
        return null;
    }
}
