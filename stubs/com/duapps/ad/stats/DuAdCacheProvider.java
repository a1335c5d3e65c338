/*
 * Stand-in for the DU ad SDK's DuAdCacheProvider (an ad service, not rebuilt here): a content
 * provider over SQLite. Table 11 holds the stored notification ads (id, title, desc, url, shown,
 * ts) in the order they were inserted; its uri is content://<package>.DuAdCacheProvider/11.
 */
package com.duapps.ad.stats;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DuAdCacheProvider extends ContentProvider {
    private static final String NOTIFICATION_TABLE = "notification_ads";
    private SQLiteOpenHelper helper;

    public static Uri getContentUri(Context context, int table) {
        return Uri.parse("content://" + context.getPackageName() + ".DuAdCacheProvider/" + table);
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "du_ad_cache.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + NOTIFICATION_TABLE + " (\"id\" INTEGER, \"title\" TEXT, \"desc\" TEXT,"
                        + " \"url\" TEXT, \"shown\" INTEGER, \"ts\" INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Only table 11 is held here. */
    private static String table(Uri uri) {
        if (!"11".equals(uri.getLastPathSegment())) {
            throw new IllegalArgumentException("Unknown table: " + uri);
        }
        return NOTIFICATION_TABLE;
    }

    /** Column names go quoted, since "desc" is an SQL keyword. */
    private static String quoted(String column) {
        return "\"" + column + "\"";
    }

    private static ContentValues quoted(ContentValues values) {
        ContentValues quoted = new ContentValues();
        for (String column : values.keySet()) {
            quoted.putObject(quoted(column), values.get(column));
        }
        return quoted;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = null;
        if (projection != null) {
            columns = new String[projection.length];
            for (int i = 0; i < projection.length; i++) {
                columns[i] = quoted(projection[i]);
            }
        }
        return helper.getReadableDatabase().query(table(uri), columns, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long row = helper.getWritableDatabase().insert(table(uri), null, quoted(values));
        return row < 0 ? null : ContentUris.withAppendedId(uri, row);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), quoted(values), selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
