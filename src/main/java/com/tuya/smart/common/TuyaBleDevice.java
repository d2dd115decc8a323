/*
 * Adapts one BLE device, known by its device id and its Bluetooth address, to the SDK's device
 * interface. Construction subscribes the object to the SDK event bus and registers
 * bleNotifyListener with BleConnectManager, so incoming dp strings reach the single IDevListener
 * set through registerDevListener. Link events retry that registration and relay the online state.
 * Sending dps goes through BleConnectManager, while remove, reset and rename use a device object
 * from ModuleBusiness for the cloud step and then act on the BLE link. onDestroy reverses both
 * registrations.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.tuya.sdk.ble.core.business.ModuleBusiness;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.api.IGetDataPointStatCallback;
import com.tuya.smart.android.device.api.IPropertyCallback;
import com.tuya.smart.android.device.enums.DataPointTypeEnum;
import com.tuya.smart.home.sdk.api.IWarningMsgListener;
import com.tuya.smart.home.sdk.callback.ITuyaDeviceUpgradeStatusCallback;
import com.tuya.smart.interior.event.DeviceUpdateEvent;
import com.tuya.smart.interior.event.DeviceUpdateEventModel;
import com.tuya.smart.sdk.TuyaSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IDeviceListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.WifiSignalListener;
import com.tuya.smart.sdk.enums.TYDevicePublishModeEnum;

import java.util.List;
import java.util.Map;

/**
 * @description： 设备操作类
 */
public class TuyaBleDevice implements EventListener, DeviceUpdateEvent, ITuyaDevice {

    private static final String TAG = "tyble_TuyaDevice";
    private String devId;
    private String bleAddress;
    /**
     * Holds whether addDeviceListener reported success. When it is false, the next online link
     * event for this device retries the registration.
     */
    private boolean listening;

    /**
     * Only one listener is held: registering again replaces the previous one, and unregistering
     * sets it back to null.
     */
    private IDevListener devListener;

    public TuyaBleDevice(String devId, String bleAddress) {
        this.devId = devId;
        this.bleAddress = bleAddress;
        TuyaSdk.getEventBus().register(this);
        listening = BleConnectManager.getInstance().addDeviceListener(bleAddress, bleNotifyListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor passes it to addDeviceListener, even though it is declared below the
     * constructor.
     */
    private BleNotifyListener bleNotifyListener = new BleNotifyListener() {
        @Override
        public void onDpStatus(String dps) {
            if (devListener != null) {
                L.i(TAG, "onNotifyDpStatus: update dps");
                devListener.onDpUpdate(devId, dps);
            } else {
                L.e(TAG, "mIDevListener is null --- " + TuyaBleDevice.this);
            }
        }

        @Override
        public void onDisconnect() {

        }
    };

    @Override
    public void publishCommands(Map<String, Object> map, IResultCallback iResultCallback) {

    }

    @Override
    public void saveDeviceProperty(String key, String jsonValue, IResultCallback iResultCallback) {

    }

    @Override
    public void getDataPointStat(DataPointTypeEnum typEnum, long startTime, int type, String dps, IGetDataPointStatCallback iGetDataPointStatCallback) {

    }


    @Override
    public void requestWifiSignal(WifiSignalListener wifiSignalListener) {

    }

    @Override
    public void getDeviceProperty(IPropertyCallback<Map> callback) {

    }


    @Override
    public void publishDps(String dps, TYDevicePublishModeEnum publishMode, IResultCallback callback) {

    }

    @Override
    public void publishDps(String msg, IResultCallback iResultCallback) {
        L.d(TAG, "TuyaBleDevice publishDps:" + msg + " this " + this);
        // Both devId and bleAddress go to the manager, giving it the cloud id and the Bluetooth
        // address of the same device. The callback is handed over as is.
        BleConnectManager.getInstance().publishDps(devId, msg, bleAddress, iResultCallback);
    }

    @Override
    public void queryData(String msg, IResultCallback iResultCallback) {

    }

    @Override
    public void registerDevListener(IDevListener l) {
        this.devListener = l;
    }

    @Override
    public void registerDeviceListener(IDeviceListener deviceListener) {

    }

    @Override
    public void unRegisterDevListener() {
        this.devListener = null;
    }

    @Override
    public void registerUpgradeStatusListener(ITuyaDeviceUpgradeStatusCallback upgradeStatusListener) {

    }

    @Override
    public void getInitiativeQueryDpsInfoWithDpsArray(List<Integer> dps, IResultCallback result) {

    }

    @Override
    public void getDp(String dpsCodeId, IResultCallback resultCallback) {
        L.d(TAG, "TuyaBleDevice getDp:" + dpsCodeId);
    }


    @Override
    public void getDpList(List<String> dpsCodeList, IResultCallback resultCallback) {

    }

    @Override
    public boolean isStandardDevice() {
        return false;
    }

    @Override
    public void registerWarnMessageListener(IWarningMsgListener iWarningMsgListener) {

    }

    /**
     * Events for other devices are ignored. For this device, an online event first retries
     * listener registration if the earlier attempt failed, and then both status callbacks receive
     * the same online flag. Offline events only reach the callbacks. For example, after a failed
     * constructor registration, an online event for devId calls addDeviceListener again, and a
     * true result stops further retries.
     */
    @Override
    public void onEvent(BleLinkEventModel bleLinkEventModel) {
        if (bleLinkEventModel.isOnline() && TextUtils.equals(bleLinkEventModel.getDevId(), devId)) {
            if (!listening) {
                listening = BleConnectManager.getInstance().addDeviceListener(bleAddress, bleNotifyListener);
            }
        }
        if (devListener != null && TextUtils.equals(bleLinkEventModel.getDevId(), devId)) {
            devListener.onStatusChanged(devId, bleLinkEventModel.isOnline());
            devListener.onNetworkStatusChanged(devId,bleLinkEventModel.isOnline());
        }
    }

    @Override
    public void removeDevice(final IResultCallback l) {
        // The cloud-side removal is done by the device object ModuleBusiness builds for devId. A
        // null result fails at once with code "error". A null callback is tolerated on every path.
        ITuyaDevice device = ModuleBusiness.INSTANCE.newWiFiDeviceIntance(devId);
        if (device != null) {
            device.removeDevice(new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    if (l != null) {
                        l.onError(code, error);
                    }
                }

                @Override
                public void onSuccess() {
                    // The BLE link is stopped only after the cloud removal succeeds. The stop
                    // result is ignored, and the caller's onSuccess fires right away without
                    // waiting for it.
                    BleConnectManager.getInstance().stopDevice(bleAddress, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                    if (l != null) {
                        l.onSuccess();
                    }
                }
            });
        } else {
            if (l != null) {
                l.onError("error", "not found device");
            }
        }
    }

    @Override
    public void onDestroy() {
        // 解绑 解注册 event listen，取消 bleNotifyListener 的注册
        BleConnectManager.getInstance().removeDeviceListener(bleAddress, bleNotifyListener);
        TuyaSdk.getEventBus().unregister(this);
    }

    @Override
    public void resetFactory(final IResultCallback resultCallback) {
        ITuyaDevice device = ModuleBusiness.INSTANCE.newWiFiDeviceIntance(devId);
        if (device != null) {
            device.resetFactory(new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    if (resultCallback != null) {
                        resultCallback.onError(code, error);
                    }
                }

                @Override
                public void onSuccess() {
                    // Follows the same order as removeDevice, but the link is closed with
                    // closeDevice instead of stopped. Its outcome is likewise ignored, and success
                    // is reported at once.
                    BleConnectManager.getInstance().closeDevice(bleAddress, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                        }

                        @Override
                        public void onSuccess() {

                        }
                    });

                    if (resultCallback != null) {
                        resultCallback.onSuccess();
                    }
                }
            });
        } else {
            if (resultCallback != null) {
                resultCallback.onError("error", "not found device");
            }
        }
    }

    @Override
    public void onEventMainThread(DeviceUpdateEventModel eventModel) {
        L.d(TAG, "onEventMainThread() called with: event = [" + eventModel.getMode() + "], id = " + eventModel.getDevId() + "， mId = " + devId);
        // Only events whose devId matches this device and that arrive while a listener is set are
        // relayed. Modes other than 1 and 2 are ignored.
        if (TextUtils.equals(eventModel.getDevId(), devId)) {
            if (null != devListener) {
                // mode 1: device removed, mode 2: device info updated
                if (eventModel.getMode() == 1) {
                    devListener.onRemoved(devId);
                } else if (eventModel.getMode() == 2) {
                    devListener.onDevInfoUpdate(devId);
                }
            }
        }
    }

    @Override
    public void renameDevice(String newName, final IResultCallback resultCallback) {
        // Renaming has no BLE step. The cloud rename result is relayed to resultCallback as is,
        // and a null callback is tolerated.
        ITuyaDevice device = ModuleBusiness.INSTANCE.newWiFiDeviceIntance(devId);
        if (device != null) {
            device.renameDevice(newName, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    if (resultCallback != null) {
                        resultCallback.onError(code, error);
                    }
                }

                @Override
                public void onSuccess() {
                    if (resultCallback != null) {
                        resultCallback.onSuccess();
                    }
                }
            });
        } else {
            if (resultCallback != null) {
                resultCallback.onError("error", "device not found");
            }
        }
    }
}
