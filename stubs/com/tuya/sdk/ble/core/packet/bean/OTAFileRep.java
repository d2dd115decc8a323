// Stand-in for the BLE SDK: a device's reply to the firmware file info, a plain bean that Ret
// decodes: its state and how much of the file it already holds, with that part's CRC-32.
package com.tuya.sdk.ble.core.packet.bean;

public class OTAFileRep extends Reps {
    public int state;
    public int alreadyLength;
    public int alreadyCRC32;
}
