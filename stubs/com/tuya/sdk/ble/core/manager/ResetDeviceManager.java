// Stand-in for the BLE SDK's reset manager: records each bound device seen in a scan that is to
// be checked for a factory reset; it resets nothing.
package com.tuya.sdk.ble.core.manager;

import com.tuya.sdk.ble.core.bean.BLEScanDevBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ResetDeviceManager {
    public static final ResetDeviceManager INSTANCE = new ResetDeviceManager();

    public final List<BLEScanDevBean> checked = new CopyOnWriteArrayList<>();

    public void checkDeviceForReset(BLEScanDevBean bean) {
        checked.add(bean);
    }

    public void resetDevice() {
    }
}
