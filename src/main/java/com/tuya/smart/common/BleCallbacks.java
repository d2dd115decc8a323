/*
 * Sends command beans to mesh nodes through the client held by BluetoothClientManager. Both
 * helpers take the address, service, characteristic and bytes from the bean.
 */
package com.tuya.smart.common;

import com.tuya.sdk.blelib.connect.response.BleWriteResponse;
import com.tuya.sdk.tuyamesh.bean.CommandBean;

/**
 * Writes commands to mesh nodes through the shared BLE client.
 */
public abstract class BleCallbacks {

    /** How a step with the device went. */
    public interface DiscoveryCallback {
        void onSuccess();

        void onFailure(String code, String error);
    }

    /**
     * Uses the client's writeNoRsp, so the node sends no acknowledgement for the write.
     */
    protected void writeWithoutResponse(CommandBean command, BleWriteResponse response) {
        BluetoothClientManager.getInstance().getClient().writeNoRsp(command.macAddress, command.serviceUUID,
                command.characteristicUUID, command.data, response);
    }

    /**
     * Uses the client's write, whose response reports the outcome of the write.
     */
    protected void sendCommand(CommandBean command, BleWriteResponse response) {
        BluetoothClientManager.getInstance().getClient().write(command.macAddress, command.serviceUUID,
                command.characteristicUUID, command.data, response);
    }
}
