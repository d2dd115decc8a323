// Stand-in for the smart-home SDK: a handle on a paired gateway of the stand-in cloud and the
// sub-devices paired under it.
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.network.StandInCloud;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ISubDevListener;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.api.ITuyaGateway;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class GatewayApi implements ITuyaGateway {
    private final String gatewayId;

    GatewayApi(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    @Override
    public void publishDps(String localId, String dps, IResultCallback callback) {
        send(dps, callback, () -> {
            for (StandInCloud.Device device : StandInCloud.get().subDevices(gatewayId)) {
                if (device.bean.nodeId.equals(localId)) {
                    return List.of(device);
                }
            }
            throw new StandInCloud.CloudError("DEVICE_NOT_EXIST", "no sub-device " + localId + " under " + gatewayId);
        });
    }

    @Override
    public void broadcastDps(String dps, IResultCallback callback) {
        send(dps, callback, () -> StandInCloud.get().subDevices(gatewayId));
    }

    @Override
    public void multicastDps(String localId, String dps, IResultCallback callback) {
        send(dps, callback, () -> StandInCloud.get().subDevicesInGroup(gatewayId, localId));
    }

    /** Checks the dps against every target's schema first; then each target stores and reports them. */
    private void send(String dps, IResultCallback callback, java.util.function.Supplier<List<StandInCloud.Device>> targets) {
        StandInCloud cloud = StandInCloud.get();
        StandInCloud.answer(() -> {
            List<StandInCloud.Device> devices = targets.get();
            if (devices.isEmpty()) {
                throw new StandInCloud.CloudError("DEVICE_NOT_EXIST", "no sub-device to send to");
            }
            Map<StandInCloud.Device, Map<String, Object>> checked = new LinkedHashMap<>();
            for (StandInCloud.Device device : devices) {
                Map<String, Object> map;
                try {
                    map = JSON.parseObject(dps);
                } catch (RuntimeException e) {
                    throw new StandInCloud.CloudError("PARAM_ERROR", "dps are not a JSON object: " + dps);
                }
                checked.put(device, cloud.checkDps(device, map, false));
            }
            return checked;
        }, checked -> {
            // Every target's report follows onSuccess at once, in the same pass, whereas in the
            // Tuya SDK onSuccess only means the command was sent and the sub-devices report later
            // on their own.
            callback.onSuccess();
            checked.forEach(cloud::report);
        }, callback::onError);
    }

    @Override
    public void getSubDevList(ITuyaDataCallback<List<DeviceBean>> callback) {
        StandInCloud.answer(() -> {
            List<DeviceBean> list = new ArrayList<>();
            for (StandInCloud.Device device : StandInCloud.get().subDevices(gatewayId)) {
                list.add(device.bean);
            }
            return list;
        }, callback::onSuccess, callback::onError);
    }

    @Override
    public void registerSubDevListener(ISubDevListener listener) {
        StandInCloud.get().setSubDevListener(gatewayId, listener);
    }

    @Override
    public void unRegisterSubDevListener() {
        StandInCloud.get().setSubDevListener(gatewayId, null);
    }
}
