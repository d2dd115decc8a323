// Stand-in for the BLE SDK's device business: the SDK's device cache and its device calls to the
// stand-in cloud.
package com.tuya.sdk.ble.core.business;

import com.tuya.smart.android.network.StandInCloud;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

public final class ModuleBusiness {
    public static final ModuleBusiness INSTANCE = new ModuleBusiness();

    private ModuleBusiness() {
    }

    /** The cached bean of a paired device, or null. */
    public DeviceBean getDeviceBean(String devId) {
        return TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
    }

    /** The cloud handle of a paired device, or null. */
    public ITuyaDevice newWiFiDeviceIntance(String devId) {
        return getDeviceBean(devId) == null ? null : TuyaHomeSdk.newDeviceInstance(devId);
    }

    public void queryDev(String devId, ITuyaDataCallback<DeviceBean> callback) {
        StandInCloud.answer(() -> StandInCloud.get().ownDevice(devId).bean, callback::onSuccess, callback::onError);
    }

    public void removeDevice(String devId, IResultCallback callback) {
        StandInCloud.answer(() -> {
            StandInCloud.get().remove(devId);
            return null;
        }, v -> callback.onSuccess(), callback::onError);
    }
}
