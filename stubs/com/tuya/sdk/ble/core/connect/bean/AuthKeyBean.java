// Stand-in for the BLE SDK: the cloud's sealed auth key of an unpaired device, and a random.
package com.tuya.sdk.ble.core.connect.bean;

public class AuthKeyBean {
    public String encryptedAuthKey;
    public String random;
}
