// Stand-in for the BLE SDK's connection statistics: each event is logged.
package com.tuya.sdk.ble.core.analysis;

import com.tuya.smart.android.common.utils.L;

public final class BleConnectStatHelper {
    public static final BleConnectStatHelper INSTANCE = new BleConnectStatHelper();
    private static final String TAG = "BleConnectStat";

    public void connectStatStart(String uuid, boolean isWifiDevice, boolean directly) {
        L.i(TAG, "start " + uuid + " wifi=" + isWifiDevice + " directly=" + directly);
    }

    public void connectStatSuccess(String uuid, String productId) {
        L.i(TAG, "success " + uuid + " " + productId);
    }

    public void connectStatFail(String uuid, String productId, int code, String msg) {
        L.i(TAG, "fail " + uuid + " " + productId + " " + code + " " + msg);
    }
}
