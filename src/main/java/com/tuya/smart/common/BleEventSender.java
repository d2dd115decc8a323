/*
 * Builds a BleLinkEventModel from a device id and online flag, posts it on the SDK event bus, and
 * then logs the event.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.common.utils.L;

public class BleEventSender {

    public static void sendEvent(String devId, boolean online) {
        BleLinkEventModel event = new BleLinkEventModel();
        event.setDevId(devId);
        event.setOnline(online);
        BleEventSender.postEvent(event);

        L.d("BLEEventSender", "send a " + event);
    }

    private static void postEvent(Object object) {
        TuyaSmartSdk.getEventBus().post(object);
    }

}
