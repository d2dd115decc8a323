// Stand-in for the BLE SDK API: how pairing a scanned device ends.
package com.tuya.smart.android.ble.api;

import com.tuya.smart.sdk.bean.DeviceBean;

public interface ITuyaBleConfigListener {
    void onSuccess(DeviceBean deviceBean);

    void onFail(String code, String msg, ConfigErrorBean errorBean);
}
