// Stand-in for the smart-home SDK: the subscriber of device updates on the event bus.
package com.tuya.smart.interior.event;

public interface DeviceUpdateEvent {
    void onEventMainThread(DeviceUpdateEventModel model);
}
