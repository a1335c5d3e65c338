/*
 * Keeps the notification entries in a content provider table and reads them back in the order the
 * provider returns them. insertNoData replaces the whole table with a fresh list and carries a
 * show index over. getNotificationData returns all rows as NotificationData, and updateNoData
 * marks one entry as shown by its id. Provider failures are swallowed, so callers get an empty or
 * partial list instead of an exception.
 */
package com.daldato.outerads.ad.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.utils.LogHelper;
import com.duapps.ad.stats.DuAdCacheProvider;

import java.util.ArrayList;
import java.util.List;

public class NotificationDataManager {
    private Context context;
    private static NotificationDataManager instance;

    private NotificationDataManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance, which holds the
     * application context.
     */
    public synchronized static NotificationDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationDataManager(context.getApplicationContext());
        }
        return instance;
    }

    public ArrayList<NotificationData> getNotificationData() {
        final String TAG = "NotificationDataManager";
        LogHelper.d(TAG, "getNotificationData");
        ArrayList<NotificationData> data = new ArrayList<NotificationData>();
        Cursor cursor = null;
        // Columns are read by their position in this projection: 0 id, 1 title, 2 desc, 3 url. No
        // sort order is given, so the list, which the show index points into, follows the
        // provider's own order.
        String[] projection = new String[] {"id", "title", "desc", "url"};
        try {
            cursor = context.getContentResolver().query(
                    DuAdCacheProvider.getContentUri(context, 11), projection, null, null, null);
            // A null cursor ends the loop and yields an empty list.
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String title = cursor.getString(1);
                String desc = cursor.getString(2);
                String url = cursor.getString(3);
                data.add(new NotificationData(id, title, desc, url));
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return data;
    }

    public List<Integer> getShownNoIds() {
        final String TAG = "NotificationDataManager";
        LogHelper.d(TAG, "getShownNoIds");
        List<Integer> shown = new ArrayList<Integer>();
        Cursor cursor = null;
        String[] projection = new String[] {"id"};
        // The argument "1" matches the rows that updateNoData has flagged as shown.
        String[] selection = new String[] {String.valueOf(1)};
        try {
            cursor = context.getContentResolver().query(DuAdCacheProvider.getContentUri(context, 11), projection,
                    "shown=?", selection, null);
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(0);
                LogHelper.d(TAG, "shown id : " + id);
                shown.add(id);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return shown;
    }

    public void insertNoData(ArrayList<NotificationData> data) {
        final String TAG = "NotificationDataManager";
        LogHelper.d(TAG, "insertNoData : " + data.size());
        // Shown ids are read before the delete, because the delete removes the flags along with
        // the rows.
        List<Integer> shown = getShownNoIds();
        deleteAllNoData();
        int showIndex = 0;
        for (int index = 0; index < data.size(); index++) {
            NotificationData value = data.get(index);
            // showIndex counts new entries whose id was shown before; for example, if ids 5 and 7
            // were shown and the new list is [5, 7, 9], the result is 2, which points at 9.
            if (shown.contains(value.getId())) {
                showIndex++;
            }
            ContentValues values = new ContentValues();
            values.put("title", value.getTitle());
            values.put("desc", value.getDesc());
            values.put("id", value.getId());
            values.put("url", value.getIconUrl());
            // Each inserted row starts unshown, so the earlier shown state survives only as the
            // count passed to setNOShowIndex.
            values.put("shown", 0);
            values.put("ts", System.currentTimeMillis());
            try {
                // A failed insert is skipped, but the entry has already been counted in showIndex
                // if it was shown.
                context.getContentResolver().insert(DuAdCacheProvider.getContentUri(context, 11), values);
                LogHelper.d(TAG, "insert success");
            } catch (Exception ignored) {
            }
        }
        // the next index to show is the number of entries already shown before
        ADLimitConfigMgr.setNOShowIndex(context, showIndex);
    }

    private void deleteAllNoData() {
        final String TAG = "NotificationDataManager";
        LogHelper.d(TAG, "deleteAllNoData");
        try {
            // A null selection deletes every row in the table.
            context.getContentResolver().delete(DuAdCacheProvider.getContentUri(context, 11), null, null);
        } catch (Exception ignored) {
            LogHelper.e(TAG, "1");
        }
    }

    /**
     * Rewrites the matching row's columns, sets shown to 1 and refreshes ts; the match is by id,
     * so nothing changes if no row has that id.
     */
    public void updateNoData(final NotificationData data) {
        final String TAG = "NotificationDataManager";
        LogHelper.d(TAG, "updateNoData : " + data.getId());

        ContentValues values = new ContentValues();
        values.put("title", data.getTitle());
        values.put("desc", data.getDesc());
        values.put("id", data.getId());
        values.put("url", data.getIconUrl());
        values.put("shown", 1);
        values.put("ts", System.currentTimeMillis());
        try {
            String where = "id=?";
            String[] selectionArgs = new String[] {String.valueOf(data.getId())};

            context.getContentResolver().update(DuAdCacheProvider.getContentUri(context, 11), values,
                    where, selectionArgs);
        } catch (Exception ignored) {
        }
    }
}
