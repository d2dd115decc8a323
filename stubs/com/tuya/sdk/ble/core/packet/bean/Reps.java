// Stand-in for the BLE SDK: the typed reply that a device's packet carries. Ret decodes it from the
// frame's data, in the layout stated at its top; success is false when the data does not hold it.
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
