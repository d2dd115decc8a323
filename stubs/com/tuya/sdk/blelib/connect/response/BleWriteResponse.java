// Stand-in for the BLE client library: the answer to a write (0 = written).
package com.tuya.sdk.blelib.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
