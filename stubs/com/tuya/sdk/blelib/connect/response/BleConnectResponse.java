// Stand-in for the BLE client library: the answer to a connect: 0 and the GATT profile, or an error and null.
package com.tuya.sdk.blelib.connect.response;

import com.tuya.sdk.blelib.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile profile);
}
