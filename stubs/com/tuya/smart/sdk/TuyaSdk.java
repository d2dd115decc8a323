// Stand-in for the smart-home SDK's entry: the application it runs in.
package com.tuya.smart.sdk;

import android.app.ActivityThread;
import android.app.Application;

public final class TuyaSdk {
    private TuyaSdk() {
    }

    public static Application getApplication() {
        return ActivityThread.currentApplication();
    }
}
