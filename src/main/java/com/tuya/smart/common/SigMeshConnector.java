/*
 * Manages a BLE connection to one searched mesh device through a shared BluetoothClient and
 * reports results to a ConnectCallback. setDevice starts a first attempt, while connect runs a
 * delayed disconnect-then-reconnect on a main-looper Handler. stopLogin and onDestroy cancel
 * pending steps and disconnect. connectDevice registers a status listener that shares the
 * connected flag with this class, so success is reported once per attempt and a drop after success
 * becomes a break-off error. refreshCache and discoverServices act on the current device and do
 * nothing when none is set.
 */
package com.tuya.smart.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tuya.sdk.blelib.BluetoothClient;
import com.tuya.sdk.blelib.connect.listener.BleConnectStatusListener;
import com.tuya.sdk.blelib.connect.options.BleConnectOptions;
import com.tuya.sdk.blelib.connect.response.BleConnectResponse;
import com.tuya.sdk.blelib.model.BleGattProfile;
import com.tuya.smart.android.blemesh.bean.SearchDeviceBean;

public class SigMeshConnector {

    private static final String TAG = "ConnectSigMesh";
    private ConnectCallback callback;
    private SearchDeviceBean device;
    private BluetoothClient bluetoothClient;
    private BleConnectStatusListener statusListener;
    /**
     * Set when success is reported, cleared at each new attempt and in stopLogin; it stops
     * duplicate success callbacks within one attempt.
     */
    private boolean connected = false;
    /**
     * Holds the delayed disconnect and connect steps; removeCallbacksAndMessages(null) cancels
     * both.
     */
    private Handler handler;
    /**
     * True only for attempts started by connect(); it picks 4 connect retries instead of 3 and is
     * passed to the boolean onConnectSuccess overload.
     */
    private boolean retryEnabled;

    public SigMeshConnector(ConnectCallback callback) {
        this.callback = callback;
        handler = new Handler(Looper.getMainLooper());
        bluetoothClient = BluetoothClientManager.getInstance().getClient();
    }

    /**
     * Listeners and responses already registered read this field when they fire, so the new
     * callback also gets their later results.
     */
    public void setCallback(ConnectCallback callback) {
        this.callback = callback;
    }

    /**
     * Replaces the target device and starts a first attempt with retryEnabled false, so it uses 3
     * connect retries instead of 4. The earlier device's status listener and pending reconnect
     * steps are dropped first. A null device is reported as error 20019 and no attempt is made.
     */
    public void setDevice(SearchDeviceBean searchDeviceBean) {
        unregisterListener();
        handler.removeCallbacksAndMessages(null);
        this.device = searchDeviceBean;
        retryEnabled = false;
        if (device == null) {
            Logger.debug(TAG, "searchDeviceBean is null");
            callback.onConnectError(null, "20019", "searchDeviceBean is null");
            return;
        }
        connectDevice();
    }

    public void refreshCache() {
        if (device == null) return;
        Logger.debug(TAG, "doRefreshCache");
        bluetoothClient.refreshCache(device.getMacAdress());
    }

    /**
     * Code 0 goes to onSuccess, any other code to onFailure with the code as a string; with a null
     * discoveryCallback the result is ignored.
     */
    public void discoverServices(BleCallbacks.DiscoveryCallback discoveryCallback) {
        if (device == null) return;
        Logger.debug(TAG, "doDiscoveryServices");
        bluetoothClient.discoveryServices(device.getMacAdress(), new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                handleResponse(code, (BleGattProfile) data);
            }

            public void handleResponse(int code, BleGattProfile data) {
                if (discoveryCallback != null) {
                    if (code != 0) {
                        Logger.debug(TAG, "discoveryServices fail");
                        discoveryCallback.onFailure(String.valueOf(code), "discoveryServices fail");
                    } else {
                        Logger.debug(TAG, "discoveryServices success");
                        discoveryCallback.onSuccess();
                    }
                }
            }
        });
    }

    /**
     * Reconnect path: drops the old status listener and refreshes the cache, disconnects after 500
     * ms, then connects at 3000 ms. The 2.5 s gap lets the disconnect finish before the new
     * connect starts. setDevice, stopLogin and onDestroy cancel both steps.
     */
    public void connect() {
        if (device == null) {
            Logger.debug(TAG, "searchDeviceBean is null");
            callback.onConnectError(null, "20019", "searchDeviceBean is null");
            return;
        }
        retryEnabled = true;
        // The old listener is removed before the delayed disconnect, so that disconnect cannot
        // raise a 210035 break-off error.
        connected = false;
        unregisterListener();
        bluetoothClient.refreshCache(device.getMacAdress());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothClient.disconnect(device.getMacAdress());
            }
        }, 500);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectDevice();
            }
        }, 3000);
    }

    /**
     * Registers a fresh status listener, then either reports success at once if the client already
     * gives status 2 for the MAC, or starts a connect with a 4000 ms timeout, 2 service-discovery
     * retries and a 5000 ms discovery timeout.
     */
    private void connectDevice() {
        connected = false;
        // Overwrites statusListener; setDevice and connect unregister the previous one before
        // calling here, since unregisterListener can only remove the one held in this field.
        statusListener = new BleConnectStatusListener() {
            @Override
            public void onConnectStatusChanged(String mac, int status) {
                Logger.debug(TAG, "onConnectStatusChanged: " + mac + " status: " + status);
                // Status 16 is the success case; both onConnectSuccess overloads fire only on the
                // first such status in an attempt.
                if (status == 16) {
                    Logger.info(TAG, "connect onSuccess");
                    if (!connected) {
                        callback.onConnectSuccess(device, "20018");
                        callback.onConnectSuccess(device, retryEnabled);
                    }
                    connected = true;
                } else {
                    if (connected) {
                        Logger.debug(TAG, "unknow error connect break off");
                        callback.onConnectError(device, "210035", "connect break off");
                        connected = false;
                    }
                }
            }
        };
        // Example: a first attempt from setDevice gives 3 retries, a reconnect through connect()
        // gives 4.
        int retryCount = retryEnabled ? 4 : 3;
        bluetoothClient.registerConnectStatusListener(device.getMacAdress(), statusListener);
        BleConnectOptions bleConnectOptions = new BleConnectOptions.Builder()
                .setConnectRetry(retryCount)
                .setConnectTimeout(4000)
                .setServiceDiscoverRetry(2)
                .setServiceDiscoverTimeout(5000)
                .build();
        // On this branch no connect call is made, so onServicesDiscovered is not called; only
        // success is reported.
        if (BluetoothClientManager.getInstance().getClient().getConnectStatus(device.getMacAdress()) == 2) {
            Logger.info(TAG, "already connect success just notify");
            if (!connected) {
                callback.onConnectSuccess(device, "20018");
                callback.onConnectSuccess(device, retryEnabled);
            }
            connected = true;
        } else {
            bluetoothClient.connect(device.getMacAdress(), bleConnectOptions, new BleConnectResponse() {
                @Override
                public void onResponse(int code, BleGattProfile data) {
                    handleResponse(code, (BleGattProfile) data);
                }

                public void handleResponse(int code, BleGattProfile data) {
                    Logger.debug(TAG, "connect response: " + code);
                    // On failure the listener is dropped, so later status changes for this MAC go
                    // unreported until a new attempt; data.getServices() is read only when code is
                    // 0.
                    if (code != 0) {
                        callback.onConnectError(device, "20019", "connect fail " + code);
                        unregisterListener();
                    } else {
                        Logger.debug(TAG, "service size: " + data.getServices().size());
                        callback.onServicesDiscovered(data.getServices());
                    }
                }
            });
        }
    }

    /**
     * Needs both a device and a listener, so before the first attempt it does nothing;
     * statusListener itself is left in place.
     */
    public void unregisterListener() {
        if (device != null && statusListener != null) {
            bluetoothClient.unregisterConnectStatusListener(device.getMacAdress(), statusListener);
        }
    }

    /**
     * Clears connected before disconnecting, so the status change the disconnect causes does not
     * raise a 210035 break-off error. A pending reconnect from connect() is cancelled.
     */
    public void stopLogin() {
        Logger.info(TAG, "stopLogin");
        handler.removeCallbacksAndMessages(null);
        connected = false;
        if (device != null) {
            Logger.info(TAG, "stopLogin mac: " + device.getMacAdress());
            unregisterListener();
            disconnectAndRefresh(device.getMacAdress());
        }
    }

    /**
     * A null or empty MAC is skipped; otherwise the disconnect is issued before the cache refresh.
     */
    private void disconnectAndRefresh(String mac) {
        if (TextUtils.isEmpty(mac)) return;
        bluetoothClient.disconnect(mac);
        bluetoothClient.refreshCache(mac);
    }

    /**
     * Only delegates to stopLogin, so pending steps are cancelled and the current device is
     * disconnected.
     */
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");
        stopLogin();
    }

    /**
     * Returns the flag last set by the listener or the already-connected check, not a live query
     * of the client.
     */
    public boolean isConnected() {
        return connected;
    }

}
