/*
 * Static checks and switches on the phone's default Bluetooth adapter. Each method returns false,
 * or BOND_NONE, when the phone has no adapter.
 */
package com.tuya.smart.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;

import com.tuya.smart.sdk.TuyaSdk;

/**
 * The phone's Bluetooth adapter.
 */
public class BluetoothHelper {

    /**
     * Fetched anew on each call; getDefaultAdapter returns null on hardware without Bluetooth.
     */
    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public static boolean isBluetoothEnabled() {
        // The null check comes before each use, so a phone without Bluetooth reports false instead
        // of throwing.
        return adapter() != null && adapter().isEnabled();
    }

    public static boolean enableBluetooth() {
        return adapter() != null && adapter().enable();
    }

    public static boolean disableBluetooth() {
        return adapter() != null && adapter().disable();
    }

    public static boolean isBleSupported() {
        // Also needs the BLE system feature, which is read from the SDK's application context.
        return adapter() != null
                && TuyaSdk.getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /** BluetoothDevice.BOND_NONE for an invalid address or no adapter. */
    public static int getBondState(String mac) {
        // getRemoteDevice throws IllegalArgumentException for a malformed address, so the address
        // is validated first.
        if (adapter() == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return BluetoothDevice.BOND_NONE;
        }
        return adapter().getRemoteDevice(mac).getBondState();
    }
}
