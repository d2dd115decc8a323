// Stand-in for the BLE SDK API: how a firmware upgrade goes.
package com.tuya.smart.android.ble.api;

public interface OnBleUpgradeListener {
    void onUpgrade(int percent);

    void onSuccess();

    void onFail(String code, String msg);
}
