/*
 * Process-wide singleton that keeps one notification and its id so separate components can share
 * them; setNotification always replaces both together.
 */
package com.tuya.smart.common;

import android.app.Notification;

public class NotificationHolder {

    private static final NotificationHolder INSTANCE = new NotificationHolder();

    private Notification notification;
    /**
     * Default id until setNotification is first called, while the notification itself stays null
     * until then.
     */
    private int notificationId = 2018062716;

    public static NotificationHolder getInstance() {
        return INSTANCE;
    }

    public void setNotification(int notificationId, Notification notification) {
        this.notification = notification;
        this.notificationId = notificationId;
    }

    public Notification getNotification() {
        return notification;
    }

    public int getNotificationId() {
        return notificationId;
    }

}
