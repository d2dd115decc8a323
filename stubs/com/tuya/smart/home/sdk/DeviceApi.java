// Stand-in for the smart-home SDK: a handle on a paired device of the stand-in cloud. Dps are
// checked against the device's schema, stored, and reported back as the device would.
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.network.StandInCloud;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IDeviceListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.enums.TYDevicePublishModeEnum;

import java.util.LinkedHashMap;
import java.util.Map;

class DeviceApi implements ITuyaDevice {
    private final String devId;
    private IDeviceListener listener;

    DeviceApi(String devId) {
        this.devId = devId;
    }

    @Override
    public void registerDeviceListener(IDeviceListener listener) {
        unRegisterDevListener();
        this.listener = listener;
        StandInCloud.answer(() -> {
            StandInCloud.get().addDeviceListener(devId, listener);
            return null;
        }, v -> { }, (code, error) -> { });
    }

    /** Hears the device's events with its dps as JSON text. */
    @Override
    public void registerDevListener(IDevListener listener) {
        registerDeviceListener(new IDeviceListener() {
            @Override
            public void onDpUpdate(String devId, Map<String, Object> dps) {
                listener.onDpUpdate(devId, JSON.toJSONString(dps));
            }

            @Override
            public void onRemoved(String devId) {
                listener.onRemoved(devId);
            }

            @Override
            public void onStatusChanged(String devId, boolean online) {
                listener.onStatusChanged(devId, online);
            }

            @Override
            public void onNetworkStatusChanged(String devId, boolean status) {
                listener.onNetworkStatusChanged(devId, status);
            }

            @Override
            public void onDevInfoUpdate(String devId) {
                listener.onDevInfoUpdate(devId);
            }
        });
    }

    @Override
    public void unRegisterDevListener() {
        StandInCloud.get().removeDeviceListener(devId, listener);
        listener = null;
    }

    @Override
    public void publishDps(String dps, IResultCallback callback) {
        publish(dps, false, callback);
    }

    @Override
    public void publishDps(String dps, TYDevicePublishModeEnum mode, IResultCallback callback) {
        // The mode is ignored, so this acts like the two-argument publishDps; in the Tuya SDK the
        // mode chooses whether the dps go over the local network, the cloud or whichever is
        // available.
        publish(dps, false, callback);
    }

    @Override
    public void publishCommands(Map<String, Object> commands, IResultCallback callback) {
        publish(commands, true, callback);
    }

    private void publish(Object dps, boolean byCode, IResultCallback callback) {
        StandInCloud cloud = StandInCloud.get();
        StandInCloud.answer(() -> {
            StandInCloud.Device device = cloud.ownDevice(devId);
            Map<String, Object> map;
            try {
                map = dps instanceof String ? JSON.parseObject((String) dps) : (Map<String, Object>) dps;
            } catch (RuntimeException e) {
                throw new StandInCloud.CloudError("PARAM_ERROR", "dps are not a JSON object: " + dps);
            }
            return new Object[]{device, cloud.checkDps(device, map, byCode)};
        }, r -> {
            // The device's report is delivered straight after onSuccess, in the same main-thread
            // pass, whereas in the Tuya SDK onSuccess only means the command was sent and the dp
            // update comes later from the device.
            callback.onSuccess();
            cloud.report((StandInCloud.Device) r[0], (Map<String, Object>) r[1]);
        }, callback::onError);
    }

    @Override
    public void getDp(String dpId, IResultCallback callback) {
        StandInCloud cloud = StandInCloud.get();
        StandInCloud.answer(() -> {
            StandInCloud.Device device = cloud.ownDevice(devId);
            if (!device.bean.schemaMap.containsKey(dpId)) {
                throw new StandInCloud.CloudError("DPS_NOT_EXIST", "dp " + dpId + " is not in the device's schema");
            }
            return device;
        }, device -> {
            callback.onSuccess();
            Map<String, Object> dp = new LinkedHashMap<>();
            dp.put(dpId, device.bean.dps.get(dpId));
            cloud.report(device, dp);
        }, callback::onError);
    }

    @Override
    public void renameDevice(String name, IResultCallback callback) {
        StandInCloud.answer(() -> {
            StandInCloud.get().rename(devId, name);
            return null;
        }, v -> callback.onSuccess(), callback::onError);
    }

    @Override
    public void removeDevice(IResultCallback callback) {
        StandInCloud.answer(() -> {
            StandInCloud.get().remove(devId);
            return null;
        }, v -> callback.onSuccess(), callback::onError);
    }

    /** Resetting a device through the cloud unbinds it, as removing does. */
    @Override
    public void resetFactory(IResultCallback callback) {
        removeDevice(callback);
    }

    @Override
    public void onDestroy() {
        unRegisterDevListener();
    }
}
