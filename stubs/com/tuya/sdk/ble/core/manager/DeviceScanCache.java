// Stand-in for the BLE SDK: the devices seen by the last scans, bound and not.
package com.tuya.sdk.ble.core.manager;

import com.tuya.sdk.ble.core.bean.BLEScanDevBean;

import java.util.List;
import java.util.ArrayList;
import java.util.Collections;

public final class DeviceScanCache {
    public static final DeviceScanCache INSTANCE = new DeviceScanCache();

    public final List<BLEScanDevBean> mBindDeviceList = Collections.synchronizedList(new ArrayList<>());
    public final List<BLEScanDevBean> mUnbindDeviceList = Collections.synchronizedList(new ArrayList<>());

    public void addNewScanDevBean(BLEScanDevBean bean, List<BLEScanDevBean> list) {
        list.add(bean);
    }

    public void clearCache() {
        mBindDeviceList.clear();
        mUnbindDeviceList.clear();
    }
}
