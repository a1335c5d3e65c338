/*
 * Stand-in for the support library's NotificationManagerCompat (not served by any registry here):
 * it hands on to the framework's NotificationManager.
 */
package android.support.v4.app;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationManagerCompat {
    private final NotificationManager manager;

    private NotificationManagerCompat(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    public boolean areNotificationsEnabled() {
        // Below N this always gives true, while the support library checks AppOpsManager on API 19
        // to 23.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || manager.areNotificationsEnabled();
    }
}
