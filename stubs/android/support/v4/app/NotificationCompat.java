/*
 * Stand-in for the support library's NotificationCompat (not served by any registry here): it
 * hands on to the framework's Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {
    public static final int PRIORITY_MAX = Notification.PRIORITY_MAX;

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        }

        public Builder setPriority(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
