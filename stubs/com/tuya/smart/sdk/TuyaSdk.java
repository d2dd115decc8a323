// Stand-in for the smart-home SDK's entry: the application it runs in and its event bus.
package com.tuya.smart.sdk;

import android.app.ActivityThread;
import android.app.Application;

public final class TuyaSdk {
    private TuyaSdk() {
    }

    public static com.tuya.sdk.eventbus.EventBus getEventBus() {
        return com.tuya.smart.android.base.TuyaSmartSdk.getEventBus();
    }

    public static Application getApplication() {
        return ActivityThread.currentApplication();
    }
}
