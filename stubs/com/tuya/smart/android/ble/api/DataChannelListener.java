// Stand-in for the BLE SDK API: what a device's data channel delivers.
package com.tuya.smart.android.ble.api;

public interface DataChannelListener {
    void onSuccess(String result);

    void onFail(int code, String msg);
}
