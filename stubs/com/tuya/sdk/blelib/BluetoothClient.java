// Stand-in for the BLE client library and the radio: a plain device stand-in. The phone has one
// radio, so the devices in range, their links, signals, subscriptions and writes are held once for
// every BluetoothClient. A test puts a device in range with its GATT profile; connecting to it,
// subscribing, writing and reading the signal succeed and are recorded, and a test delivers the
// device's notifications. It never computes a device's replies.
package com.tuya.sdk.blelib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tuya.sdk.blelib.connect.listener.BleConnectStatusListener;
import com.tuya.sdk.blelib.connect.listener.BluetoothStateListener;
import com.tuya.sdk.blelib.connect.options.BleConnectOptions;
import com.tuya.sdk.blelib.connect.response.BleConnectResponse;
import com.tuya.sdk.blelib.connect.response.BleNotifyResponse;
import com.tuya.sdk.blelib.connect.response.BleReadRssiResponse;
import com.tuya.sdk.blelib.connect.response.BleWriteResponse;
import com.tuya.sdk.blelib.model.BleGattProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothClient {
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_DISCONNECTED = 0;

    /** A write to a device: its characteristic and bytes. */
    public static final class Write {
        public final UUID service;
        public final UUID character;
        public final byte[] data;
        public final boolean withResponse;

        Write(UUID service, UUID character, byte[] data, boolean withResponse) {
            this.service = service;
            this.character = character;
            this.data = data;
            this.withResponse = withResponse;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<String, BleGattProfile> inRange = new ConcurrentHashMap<>();
    private static final Map<String, Integer> rssi = new ConcurrentHashMap<>();
    private static final Map<String, Integer> status = new ConcurrentHashMap<>();
    private static final Map<String, List<BleConnectStatusListener>> statusListeners = new ConcurrentHashMap<>();
    private static final Map<String, BleNotifyResponse> subscriptions = new ConcurrentHashMap<>();
    private static final Map<String, List<Write>> writes = new ConcurrentHashMap<>();
    private static final List<BluetoothStateListener> stateListeners = new CopyOnWriteArrayList<>();

    public BluetoothClient(Context context) {
    }

    // ---- what a test does: the device side ----

    /** Puts a new device in range with its services and signal strength. */
    public void addDevice(String mac, BleGattProfile profile, int rssi) {
        status.remove(mac);
        statusListeners.remove(mac);
        writes.remove(mac);
        subscriptions.keySet().removeIf(key -> key.startsWith(mac + "/"));
        inRange.put(mac, profile);
        BluetoothClient.rssi.put(mac, rssi);
    }

    /** The device sends a notification on a characteristic that was subscribed. */
    public void deliverNotification(String mac, UUID service, UUID character, byte[] value) {
        BleNotifyResponse response = subscriptions.get(mac + "/" + character);
        if (response == null) {
            throw new IllegalStateException("no subscription to " + character + " of " + mac);
        }
        response.onNotify(service, character, value);
    }

    /** Everything written to the device so far. */
    public List<Write> getWrites(String mac) {
        return new ArrayList<>(writes.getOrDefault(mac, new ArrayList<>()));
    }

    /** The phone's Bluetooth turns on or off. */
    public void setBluetoothOn(boolean on) {
        for (BluetoothStateListener listener : stateListeners) {
            listener.onBluetoothStateChanged(on);
        }
    }

    /** The device drops the link. */
    public void dropLink(String mac) {
        disconnect(mac);
    }

    // ---- what the app does ----

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        BleGattProfile profile = inRange.get(mac);
        if (profile != null) {
            status.put(mac, STATUS_CONNECTED);
        }
        handler.post(() -> {
            if (profile == null) {
                response.onResponse(-1, null);
                return;
            }
            response.onResponse(0, profile);
            notifyStatus(mac, 16);
        });
    }

    /** Drops the phone's cached services of the device. */
    public void refreshCache(String mac) {
    }

    /** Discovers a connected device's services again. */
    public void discoveryServices(String mac, BleConnectResponse response) {
        BleGattProfile profile = getConnectStatus(mac) == STATUS_CONNECTED ? inRange.get(mac) : null;
        handler.post(() -> response.onResponse(profile == null ? -1 : 0, profile));
    }

    public void disconnect(String mac) {
        Integer was = status.put(mac, STATUS_DISCONNECTED);
        subscriptions.keySet().removeIf(key -> key.startsWith(mac + "/"));
        if (was != null && was == STATUS_CONNECTED) {
            handler.post(() -> notifyStatus(mac, 32));
        }
    }

    private void notifyStatus(String mac, int code) {
        for (BleConnectStatusListener listener : statusListeners.getOrDefault(mac, new ArrayList<>())) {
            listener.onConnectStatusChanged(mac, code);
        }
    }

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        stateListeners.add(listener);
    }

    public int getConnectStatus(String mac) {
        return status.getOrDefault(mac, STATUS_DISCONNECTED);
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        statusListeners.computeIfAbsent(mac, m -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> listeners = statusListeners.get(mac);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        boolean connected = getConnectStatus(mac) == STATUS_CONNECTED;
        if (connected) {
            subscriptions.put(mac + "/" + character, response);
        }
        handler.post(() -> response.onResponse(connected ? 0 : -1));
    }

    /** The answer comes at once, on the writing thread. */
    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        record(mac, new Write(service, character, value, true), response);
    }

    public void writeNoRsp(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        record(mac, new Write(service, character, value, false), response);
    }

    private void record(String mac, Write write, BleWriteResponse response) {
        if (getConnectStatus(mac) != STATUS_CONNECTED) {
            response.onResponse(-1);
            return;
        }
        writes.computeIfAbsent(mac, m -> new CopyOnWriteArrayList<>()).add(write);
        response.onResponse(0);
    }

    public void readRssi(String mac, BleReadRssiResponse response) {
        boolean connected = getConnectStatus(mac) == STATUS_CONNECTED;
        handler.post(() -> response.onResponse(connected ? 0 : -1, connected ? rssi.get(mac) : 0));
    }
}
