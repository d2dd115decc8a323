// Stand-in for the BLE SDK: a device's reply, a plain bean that Ret decodes.
package com.tuya.sdk.ble.core.packet.bean;

import com.tuya.sdk.ble.core.bean.BLEDpResponseBean;

public class TimeDpsReportRep extends Reps {
    public int dpTime;
    public BLEDpResponseBean bleDpResponseBean;
}
