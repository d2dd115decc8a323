// Stand-in for the BLE SDK: the typed reply that a device's packet carries. The byte layout of
// each reply is device protocol that the project does not show, so replies are plain beans that a
// test fills (see Ret.decoder).
package com.tuya.sdk.ble.core.packet.bean;

public class Reps {
    public boolean success;

    public boolean success() {
        return success;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{success=" + success + "}";
    }
}
