/*
 * Checks that ServiceUtil.startService only starts a service once NotificationHolder holds a
 * notification, using Robolectric's shadow application to see which intents were started.
 */
package com.tuya.smart.common;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30: a foreground service starts only once a notification is set. */
@RunWith(RobolectricTestRunner.class)
public class ServiceUtilTest {

    @Test
    public void foregroundServiceNeedsANotification() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.norvatec.SYNC").setPackage(app.getPackageName());
        // The holder is a shared singleton; setting a null notification overrides any left by
        // other tests, so the call returns false and no service is recorded.
        NotificationHolder.getInstance().setNotification(1, null);
        assertFalse(ServiceUtil.startService(app, intent));
        assertNull(shadowOf(app).getNextStartedService());

        // With a notification set, the intent is started, and the shadow's next started service
        // carries its action.
        NotificationHolder.getInstance().setNotification(7, new Notification());
        assertTrue(ServiceUtil.startService(app, intent));
        assertEquals("com.norvatec.SYNC", shadowOf(app).getNextStartedService().getAction());
    }
}
