// Stand-in for the smart-home SDK: its base, and the event bus it shares with TuyaSdk.
package com.tuya.smart.android.base;

import com.tuya.sdk.eventbus.EventBus;

public final class TuyaSmartSdk {
    private static final EventBus EVENT_BUS = new EventBus();

    private TuyaSmartSdk() {
    }

    public static EventBus getEventBus() {
        return EVENT_BUS;
    }
}
