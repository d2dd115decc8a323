package com.tuya.smart.common;

import com.tuya.sdk.blelib.model.BleGattService;
import com.tuya.smart.android.blemesh.bean.SearchDeviceBean;

import java.util.List;

/**
 * How a connection to a mesh node goes.
 */
public interface ConnectCallback {

    /**
     * Success reported with a result code instead of a reconnect flag.
     */
    void onConnectSuccess(SearchDeviceBean device, String code);

    /** The same success, with whether it came from a reconnect. */
    void onConnectSuccess(SearchDeviceBean device, boolean reconnect);

    /**
     * The GATT services found on the node.
     */
    void onServicesDiscovered(List<BleGattService> services);

    /**
     * Failure with a code and its text.
     */
    void onConnectError(SearchDeviceBean device, String code, String error);
}
