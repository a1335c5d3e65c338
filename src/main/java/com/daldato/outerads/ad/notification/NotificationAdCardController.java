/*
 * Builds a custom-layout notification for one NotificationData entry once its icon image has been
 * fetched, and hands the result to a registered NotificationAdListener. getRemoteView starts an
 * asynchronous load of the icon URL through the shared image loader. The loader's completion or
 * failure callback then calls buildNotification with the bitmap or with null, which fills the
 * layout and reports through onSuccess. The listener must be set before the load finishes, because
 * buildNotification reports only to the listener present at that moment.
 */
package com.daldato.outerads.ad.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.daldato.common.toolbox.R;
import com.daldato.outerads.ad.base.ImageLoaderHelper;
import com.daldato.outerads.utils.Utils;
import com.daldato.outerads.utils.LogHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class NotificationAdCardController {
    private static final String TAG = NotificationAdCardController.class.getSimpleName();

    private Context context;
    private DisplayImageOptions displayOptions;
    private NotificationData data;
    private NotificationAdListener listener;

    public NotificationAdCardController(Context context, NotificationData data) {
        // Icons are decoded as RGB_565, at two bytes per pixel, and cached on disk but not in
        // memory, so a repeat notification reuses the downloaded file without the loader holding
        // bitmaps in memory.
        displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(new BitmapFactory.Options()).cacheInMemory(false).cacheOnDisk(true).build();
        this.context = context;
        this.data = data;
    }

    private void buildNotification(Bitmap bmp) {
        Notification notification;
        // On targets from O onward the builder is bound to the "game" channel, which
        // NotificationAdController creates in its constructor; that channel must exist before the
        // notification is posted. Older targets get maximum priority and a ticker text instead.
        if (Utils.isTargetBeyondO(context)) {
            notification = new NotificationCompat.Builder(context, "game").build();
        } else {
            notification = new NotificationCompat.Builder(context).setPriority(NotificationCompat.PRIORITY_MAX).build();
            notification.tickerText = context.getApplicationInfo().name;
        }

        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ad_notification);
        views.setTextViewText(R.id.ad_title, data.getTitle());
        views.setTextViewText(R.id.ad_desc, data.getDesc());
        // A null bitmap comes from onLoadingFailed, and the bundled default icon is used in its
        // place so the image slot is filled in both cases.
        if (bmp != null) {
            views.setImageViewBitmap(R.id.ad_icon, bmp);
        } else {
            views.setImageViewBitmap(
                    R.id.ad_icon,
                    ((BitmapDrawable) context.getResources().getDrawable(
                            R.drawable.defualt_notification_icon)).getBitmap());
        }

        // The RemoteViews layout replaces the builder's own content, and the small icon is the
        // application's icon.
        notification.contentView = views;
        notification.icon = context.getApplicationInfo().icon;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The vibrate pattern alternates off and on durations in milliseconds: start at once, buzz
        // 100 ms, pause 200 ms, then buzz 300 ms.
        notification.vibrate = new long[] {0, 100, 200, 300};

        if (listener != null) {
            LogHelper.d(TAG, "mListener.onSuccess(notification1)");
            listener.onSuccess(notification);
        }
    }

    /**
     * Only failure and completion build a notification, so a cancelled load never reaches the
     * listener.
     */
    private ImageLoadingListener imageListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            buildNotification(null);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            buildNotification(loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * This returns nothing and only starts the icon load; the notification arrives later through
     * the listener.
     */
    public void getRemoteView() {
        ImageLoaderHelper.getInstance(context).loadImage(data.getIconUrl(), displayOptions, imageListener);
    }

    public void setAdNotificationListener(NotificationAdListener listener) {
        this.listener = listener;
    }
}
