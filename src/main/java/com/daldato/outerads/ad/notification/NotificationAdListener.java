package com.daldato.outerads.ad.notification;

import android.app.Notification;

/**
 * Told when a notification ad has been built from its entry, or that it could not be.
 */
public interface NotificationAdListener {
    void onSuccess(Notification notification);

    /**
     * Gets only an error code; no notification is built in that case.
     */
    void onError(int error);
}
