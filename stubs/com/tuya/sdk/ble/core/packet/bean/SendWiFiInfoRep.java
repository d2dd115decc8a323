// Stand-in for the BLE SDK: a device's reply to the Wi-Fi info, a plain bean that Ret decodes.
package com.tuya.sdk.ble.core.packet.bean;

public class SendWiFiInfoRep extends Reps {
    public boolean status;
}
