// Stand-in for the BLE SDK's pairing statistics: each event is logged.
package com.tuya.sdk.ble.core.analysis;

import com.tuya.smart.android.common.utils.L;

public final class BleConfigStatHelper {
    public static final BleConfigStatHelper INSTANCE = new BleConfigStatHelper();
    private static final String TAG = "BleConfigStat";

    public void configStatStart(String uuid, boolean isWifiDevice) {
        L.i(TAG, "start " + uuid + " wifi=" + isWifiDevice);
    }

    public void configStatSuccess(String uuid, String productId) {
        L.i(TAG, "success " + uuid + " " + productId);
    }

    public void configStatFail(String uuid, String productId, int code, String msg) {
        L.i(TAG, "fail " + uuid + " " + productId + " " + code + " " + msg);
    }
}
