/*
 * Merges two reporting paths for one device, a BLE link and a Wi-Fi device object, into a single
 * IDevListener supplied by the caller. The constructor registers on the SDK event bus, attaches
 * bleListener to BleConnectManager under the uuid, and registers wifiListener on a Wi-Fi device
 * built from devId; onFinished undoes all three and drops the outer listener. Link events and
 * Wi-Fi callbacks check the cached DeviceBean or the BLE connect status before reporting, so an
 * offline report from one path can be turned into online by the other. The outer listener may be
 * null, and each forwarder checks for that before passing anything on.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tuya.sdk.ble.core.business.ModuleBusiness;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.sdk.TuyaSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public class BleWifiDeviceMonitor implements EventListener, UpgradeCallback {

    private static final String TAG = "BleWifiDeviceMonitor";

    private String devId;
    private String uuid;
    private ITuyaDevice wifiDevice;


    /**
     * Records whether addDeviceListener succeeded, so that a later online link event can retry the
     * registration.
     */
    private boolean bleListenerRegistered;

    /**
     * Outer listener that receives all merged updates. It stays null until setDevListener is
     * called and becomes null again after onFinished.
     */
    private IDevListener devListener;

    public BleWifiDeviceMonitor(String devId, String uuid) {
        L.d(TAG, "BleWifiDeviceMonitor() called with: devId = [" + devId + "], uuid = [" + uuid + "] this = " + this);
        TuyaSdk.getEventBus().register(this);

        this.devId = devId;
        this.uuid = uuid;
        // bleListener is a field initializer, and initializers run before the constructor body, so
        // it is already set here. A false return is kept and retried in onEvent.
        bleListenerRegistered =
            BleConnectManager.getInstance().addDeviceListener(this.uuid, bleListener);
        // This may be null, in which case only the BLE path reports; the later use in onFinished
        // is guarded.
        wifiDevice = ModuleBusiness.INSTANCE.newWiFiDeviceIntance(this.devId);
        if (wifiDevice != null) {
            wifiDevice.registerDevListener(wifiListener);
        }
    }

    @Override
    public void onResult(String devId, String dpStr) {
        if (devListener != null) {
            devListener.onDpUpdate(devId, dpStr);
        }
    }

    public void setDevListener(IDevListener devListenerInner) {
        devListener = devListenerInner;
    }

    @Override
    public void onFinished() {
        // Unregistering from the bus before removing the BLE listener keeps onEvent from
        // registering it again after the flag has been cleared.
        TuyaSdk.getEventBus().unregister(this);
        BleConnectManager.getInstance().removeDeviceListener(uuid, bleListener);
        bleListenerRegistered = false;
        devListener = null;
        wifiListener = null;
        if (wifiDevice != null) {
            wifiDevice.unRegisterDevListener();
        }
    }

    @Override
    public void onEvent(BleLinkEventModel event) {
        L.d(TAG, "BLELinkEventModel " + " isOnline = " + event.isOnline() +
            ",devId = " + event.getDevId() + ", mIDevListener = " + devListener);
        // Retries BLE registration only for this device's own online events, and only while the
        // earlier attempt has not succeeded.
        if (event.isOnline() &&
            TextUtils.equals(event.getDevId(), devId) &&
            !bleListenerRegistered) {
            bleListenerRegistered =
                BleConnectManager.getInstance().addDeviceListener(uuid, bleListener);
        }

        if (devListener != null && TextUtils.equals(event.getDevId(), devId)) {
            boolean isOnline = event.isOnline();
            // A BLE offline event is overridden when the cached bean shows the device cloud-online
            // or locally online. For example, if BLE drops while Wi-Fi is still up, both status
            // callbacks report true.
            if (!isOnline) {
                DeviceBean bean = ModuleBusiness.INSTANCE.getDeviceBean(devId);
                if (bean != null && (bean.isCloudOnline() || bean.getIsLocalOnline())) {
                    isOnline = true;
                }
            }
            devListener.onStatusChanged(devId, isOnline);
            devListener.onNetworkStatusChanged(devId, isOnline);
        }
    }

    /**
     * Forwards BLE data-point strings under this monitor's devId. When no outer listener is set,
     * it logs an error instead.
     */
    private BleNotifyListener bleListener = new BleNotifyListener() {
        @Override
        public void onDpStatus(String dps) {
            if (devListener != null) {
                L.i(TAG, "onNotifyDpStatus: update dps");
                devListener.onDpUpdate(devId, dps);
            } else {
                L.e(TAG, "mIDevListener is null --- " + BleWifiDeviceMonitor.this);
            }
        }

        @Override
        public void onDisconnect() {

        }
    };


    private IDevListener wifiListener = new IDevListener() {
        @Override
        public void onDpUpdate(String devId, String dps) {
            L.d(TAG, "WIFI onDpUpdate() called with: devId = [" + devId
                + "], dpStr = [" + dps + "] this = " + this + ", " +
                "mIDevListener= " + devListener);
            if (devListener != null) {
                DeviceBean bean = ModuleBusiness.INSTANCE.getDeviceBean(devId);
                // Wi-Fi data points are passed on only when the bean is missing or shows the
                // device cloud-online or locally online, so updates for a device cached as offline
                // on both are dropped.
                if (bean == null || (bean.isCloudOnline() || bean.getIsLocalOnline())) {
                    devListener.onDpUpdate(devId, dps);
                }
            }
        }

        @Override
        public void onRemoved(String devId) {
            L.d(TAG, "WIFI onRemoved() called with: devId = [" + devId + "] this = " + this + ", " +
                "mIDevListener= " + devListener);
            if (devListener != null) {
                devListener.onRemoved(devId);
            }
        }

        @Override
        public void onStatusChanged(String devId, boolean online) {
            L.d(TAG, "WIFI onStatusChanged() called with: devId = [" + devId
                + "], online = [" + online + "] this = " + this + ", " +
                "mIDevListener= " + devListener);
            // A Wi-Fi offline report queues a connect task for this device. The id list is sent as
            // a JSON array, for example ["abc"] for devId abc.
            if (!online) {
                List<String> devIds = new ArrayList<>();
                devIds.add(devId);
                BleConnectManager.getInstance().addConnectTask(JSON.toJSONString(devIds));
            }
            if (devListener != null) {
                devListener.onStatusChanged(devId, online);
            }
        }

        @Override
        public void onNetworkStatusChanged(String devId, boolean status) {
            L.d(TAG, "WIFI onNetworkStatusChanged() called with: devId = [" + devId
                + "], status = [" + status + "] this = " + this + ", " +
                "mIDevListener= " + devListener);
            if (devListener != null) {
                // Wi-Fi network changes are reported through onStatusChanged. Network up is always
                // reported as online; network down is reported as online only when the BLE connect
                // status for this monitor's devId is 12.
                boolean isBleOnline = false;
                if (!status) {
                    isBleOnline = BleConnectManager.getInstance().getConnectStatus(BleWifiDeviceMonitor.this.devId)
                        == 12;
                } else {
                    isBleOnline = true;
                }
                devListener.onStatusChanged(devId, isBleOnline);
            }
        }

        @Override
        public void onDevInfoUpdate(String devId) {
            L.d(TAG, "WIFI onDevInfoUpdate() called with: devId = [" + devId + "] this = " + this + ", " +
                "mIDevListener= " + devListener);
            if (devListener != null) {
                devListener.onDevInfoUpdate(devId);
            }
        }
    };
}
