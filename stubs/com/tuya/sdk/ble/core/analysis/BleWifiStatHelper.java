// Stand-in for the BLE SDK's Wi-Fi pairing statistics: each event is logged.
package com.tuya.sdk.ble.core.analysis;

import com.tuya.smart.android.common.utils.L;

public final class BleWifiStatHelper {
    public static final BleWifiStatHelper INSTANCE = new BleWifiStatHelper();
    private static final String TAG = "BleWifiStat";

    public void startBleWifiConfigRecord(String token, boolean start) {
        L.i(TAG, "start " + start);
    }

    public void traceBleWifiConfigRecord(String step) {
        L.i(TAG, "step " + step);
    }

    public void endBleWifiConfigRecord(boolean success) {
        L.i(TAG, "end " + success);
    }
}
