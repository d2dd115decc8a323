// Stand-in for the smart-home SDK: the ways a command reaches a device.
package com.tuya.smart.sdk.enums;

public enum TYDevicePublishModeEnum {
    TYDevicePublishModeLocal, TYDevicePublishModeInternet, TYDevicePublishModeAuto
}
