// Stand-in for the smart-home SDK: a gateway handle.
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;

public interface ITuyaGateway {
    void publishDps(String localId, String dps, IResultCallback callback);

    void broadcastDps(String dps, IResultCallback callback);

    void multicastDps(String localId, String dps, IResultCallback callback);

    void getSubDevList(ITuyaDataCallback<List<DeviceBean>> callback);

    void registerSubDevListener(ISubDevListener listener);

    void unRegisterSubDevListener();
}
