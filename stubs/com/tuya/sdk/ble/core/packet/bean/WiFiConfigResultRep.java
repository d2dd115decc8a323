// Stand-in for the BLE SDK: how a device's joining the Wi-Fi went (0 joined), a plain bean that
// Ret decodes.
package com.tuya.sdk.ble.core.packet.bean;

public class WiFiConfigResultRep extends Reps {
    public int type;
}
