/*
 * Starts an Android service and reports by its return value whether a start was attempted.
 */
package com.tuya.smart.common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tuya.smart.android.common.utils.L;

public class ServiceUtil {

    private static final String TAG = "ServiceUtil";

    public static boolean startService(Context context, Intent intent) {
        // From API 26 (O) a foreground start needs the notification from NotificationHolder.
        // Without one, no service is started, an error is logged and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (NotificationHolder.getInstance().getNotification() != null) {
                context.startForegroundService(intent);
            } else {
                L.e(TAG, "startForegroundService failure with not config notification");
                return false;
            }
        } else {
            // Below API 26 a plain start is used, and true is returned.
            context.startService(intent);
        }
        return true;
    }
}
