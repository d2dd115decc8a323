// Stand-in for the BLE client library: a characteristic's notifications, and the answer to subscribing (0 = done).
package com.tuya.sdk.blelib.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
