/*
 * Device object for a device reachable over both Wi-Fi and BLE. Cloud operations go to a Wi-Fi
 * device instance created for the devId. Remove, rename and factory reset go through that
 * instance, and after a successful remove or reset the BLE link is stopped or closed if the
 * connection status reads 12. publishDps chooses a channel from the cached DeviceBean: listeners
 * only for virtual devices, otherwise Wi-Fi when cloud or local online, BLE when connected, and
 * Wi-Fi as a last resort. Registered listeners live in a DevListenerManager that is created on
 * first registration and dropped by unRegisterDevListener or onDestroy.
 */
package com.tuya.smart.common;

import com.tuya.sdk.ble.core.business.ModuleBusiness;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.api.IGetDataPointStatCallback;
import com.tuya.smart.android.device.api.IPropertyCallback;
import com.tuya.smart.android.device.enums.DataPointTypeEnum;
import com.tuya.smart.home.sdk.api.IWarningMsgListener;
import com.tuya.smart.home.sdk.callback.ITuyaDeviceUpgradeStatusCallback;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IDeviceListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.WifiSignalListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.enums.TYDevicePublishModeEnum;

import java.util.List;
import java.util.Map;

public class TuyaWiFiBleDevice implements ITuyaDevice {

    private static final String LOG_TAG = "tyble_TuyaWifiDevice";

    /**
     * Built once in the constructor and never reassigned. Remove, rename and reset report an error
     * when it is null; publishDps skips it.
     */
    private ITuyaDevice wifiDevice;

    /**
     * Null until the first registerDevListener, and null again after unRegisterDevListener or
     * onDestroy.
     */
    private DevListenerManager devListenerManager;

    /**
     * devId is the key for DeviceBean lookups and BLE connection status queries.
     */
    private String devId;

    /**
     * uuid identifies the device to BleConnectManager for stop, close and BLE publish.
     */
    private String uuid;

    public TuyaWiFiBleDevice(String devId, String uuid) {

        L.d(LOG_TAG, "TuyaWiFiBleDevice() called with: devId = [" + devId + "], uuid = [" + uuid + "]");

        this.devId = devId;
        this.uuid = uuid;
        // The Wi-Fi instance is created at construction, so devId must be set before this line.
        wifiDevice = ModuleBusiness.INSTANCE.newWiFiDeviceIntance(this.devId);
    }

    @Override
    public void removeDevice(final IResultCallback listener) {
        if (wifiDevice != null) {
            // The wrapper lets a null listener pass safely, and on success adds the BLE teardown
            // below.
            wifiDevice.removeDevice(new IResultCallback() {
                @Override
                public void onError(String errorCode, String errorMessage) {
                    if (listener != null) {
                        listener.onError(errorCode, errorMessage);
                    }
                }

                @Override
                public void onSuccess() {
                    // Status is read only after the cloud removal succeeds. 12 is the one value
                    // treated as a live BLE connection.
                    int status = BleConnectManager.getInstance().getConnectStatus(devId);
                    boolean isBleConnected = status == 12;
                    if (isBleConnected) {
                        // The stop result is ignored. The listener hears success right away,
                        // without waiting for the stop to finish or caring whether it fails.
                        BleConnectManager.getInstance().stopDevice(uuid, new IResultCallback() {
                            @Override
                            public void onError(String errorCode, String errorMessage) {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
                    }
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onError("error", "not found device");
            }
        }
    }

    @Override
    public void renameDevice(String name, final IResultCallback listener) {
        if (wifiDevice != null) {
            wifiDevice.renameDevice(name, new IResultCallback() {
                @Override
                public void onError(String errorCode, String errorMessage) {
                    if (listener != null) {
                        listener.onError(errorCode, errorMessage);
                    }
                }

                @Override
                public void onSuccess() {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onError("error", "device not found");
            }
        }
    }

    @Override
    public void publishDps(String dps, IResultCallback callback) {
        L.d(LOG_TAG, "publishDps:" + dps + " this " + this);
        // The DeviceBean is fetched on every call, so routing follows the online flags cached at
        // that moment.
        DeviceBean deviceBean = ModuleBusiness.INSTANCE.getDeviceBean(devId);
        if (deviceBean != null) {
            // Virtual devices never reach the network: the dps go straight to registered
            // listeners, and the callback hears success.
            if (deviceBean.isVirtual()) {
                if (null != devListenerManager) {
                    devListenerManager.publishDps(devId, dps);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
                return;
            }

            int status = BleConnectManager.getInstance().getConnectStatus(devId);
            boolean isBleConnected = status == 12;
            // Wi-Fi wins whenever the device is cloud or local online, even with BLE connected.
            // For example, cloud offline, local offline and status 12 takes the BLE branch. Cloud
            // offline, local online and status 12 still takes Wi-Fi.
            if (deviceBean.isCloudOnline() || deviceBean.getIsLocalOnline()) {
                L.e(LOG_TAG, "publishDps: wifi publish channel" + " cloudOnline = " + deviceBean.isCloudOnline() + ", localOnline = " + deviceBean.getIsLocalOnline());
                // If wifiDevice is null on this path, the callback is not invoked.
                if (null != wifiDevice) {
                    wifiDevice.publishDps(dps, callback);
                }
            } else if (isBleConnected) {
                L.e(LOG_TAG, "publishDps: ble channel");
                BleConnectManager.getInstance().publishDps(this.devId, dps, this.uuid, callback);
            } else {
                L.e(LOG_TAG, "publishDps: " + " error channel");
                if (null != wifiDevice) {
                    wifiDevice.publishDps(dps, callback);
                }

            }

        } else {
            if (callback != null) {
                callback.onError("error", "device not found");
            }
        }
    }

    @Override
    public void registerDevListener(IDevListener iDevListener) {
        L.d(LOG_TAG, "registerDevListener() called with: iDevListener = [" + iDevListener + "]");
        // Created once, so later registrations add to the same manager until it is cleared.
        if (devListenerManager == null) {
            devListenerManager = new DevListenerManager(this.devId, this.uuid);
        }
        devListenerManager.addListener(iDevListener);
    }

    @Override
    public void unRegisterDevListener() {
        L.i(LOG_TAG, "unRegisterDevListener: ");
        if (null != devListenerManager) {
            // Clearing the field after removeAll means the next registerDevListener builds a fresh
            // manager.
            devListenerManager.removeAll();
            devListenerManager = null;
        }
    }

    @Override
    public void getDp(String s, IResultCallback iResultCallback) {
        L.d(LOG_TAG, "TuyaBleDevice getDp:" + s);
    }

    @Override
    public void resetFactory(final IResultCallback listener) {
        if (wifiDevice != null) {
            wifiDevice.resetFactory(new IResultCallback() {
                @Override
                public void onError(String errorCode, String errorMessage) {
                    if (listener != null) {
                        listener.onError(errorCode, errorMessage);
                    }
                }

                @Override
                public void onSuccess() {
                    // Same pattern as removeDevice: the BLE link is checked only after the cloud
                    // reset succeeds.
                    int status = BleConnectManager.getInstance().getConnectStatus(devId);
                    boolean isBleConnected = status == 12;
                    if (isBleConnected) {
                        // Reset calls closeDevice, while remove calls stopDevice. The result is
                        // ignored either way, and the listener hears success at once.
                        BleConnectManager.getInstance().closeDevice(uuid, new IResultCallback() {
                            @Override
                            public void onError(String errorCode, String errorMessage) {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
                    }
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onError("error", "not found device");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Does the same listener cleanup as unRegisterDevListener; wifiDevice is left as it is.
        L.d(LOG_TAG, "onDestroy() called");
        if (null != devListenerManager) {
            devListenerManager.removeAll();
            devListenerManager = null;
        }
    }

    @Override
    public void publishDps(String s, TYDevicePublishModeEnum tyDevicePublishModeEnum, IResultCallback iResultCallback) {
        L.d(LOG_TAG, "publishDps() called with: s = [" + s + "], tyDevicePublishModeEnum = [" + tyDevicePublishModeEnum + "], iControlCallback = [" + iResultCallback + "]");
    }

    @Override
    public void getDpList(List<String> list, IResultCallback iControlCallback) {
        L.d(LOG_TAG, "getDpList() called with: list = [" + list + "], iControlCallback = [" + iControlCallback + "]");
    }

    @Override
    public void queryData(String s, IResultCallback iControlCallback) {
        L.d(LOG_TAG, "queryData() called with: s = [" + s + "], iControlCallback = [" + iControlCallback + "]");
    }

    @Override
    public void requestWifiSignal(WifiSignalListener wifiSignalListener) {
        L.d(LOG_TAG, "requestWifiSignal() called with: wifiSignalListener = [" + wifiSignalListener + "]");
    }

    /**
     * Returns false every time, whatever the DeviceBean holds.
     */
    @Override
    public boolean isStandardDevice() {
        return false;
    }

    @Override
    public void getInitiativeQueryDpsInfoWithDpsArray(List<Integer> list, IResultCallback iResultCallback) {
        L.d(LOG_TAG, "getInitiativeQueryDpsInfoWithDpsArray() called with: list = [" + list + "], iResultCallback = [" + iResultCallback + "]");
    }

    @Override
    public void registerWarnMessageListener(IWarningMsgListener iWarningMsgListener) {
        L.d(LOG_TAG, "registerWarnMessageListener() called with: iWarningMsgListener = [" + iWarningMsgListener + "]");
    }

    @Override
    public void registerUpgradeStatusListener(ITuyaDeviceUpgradeStatusCallback iTuyaDeviceUpgradeStatusCallback) {
        L.d(LOG_TAG, "registerUpgradeStatusListener() called with: callback = [" + iTuyaDeviceUpgradeStatusCallback + "]");
    }

    @Override
    public void registerDeviceListener(IDeviceListener iDeviceListener) {

    }

    @Override
    public void publishCommands(Map<String, Object> map, IResultCallback iResultCallback) {

    }

    @Override
    public void getDeviceProperty(IPropertyCallback<Map> iPropertyCallback) {

    }

    @Override
    public void saveDeviceProperty(String s, String s1, IResultCallback iResultCallback) {

    }

    @Override
    public void getDataPointStat(DataPointTypeEnum dataPointTypeEnum, long l, int i, String s, IGetDataPointStatCallback iGetDataPointStatCallback) {

    }

}
