// Stand-in for the smart-home SDK: the push API.
package com.tuya.smart.sdk.api;

import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.bean.push.MQCompensationBean;
import com.tuya.smart.sdk.bean.push.PushStatusBean;
import com.tuya.smart.sdk.bean.push.PushType;

public interface ITuyaPush {
    void registerDevice(String aliasId, String pushProvider, IResultCallback callback);

    void registerMQPushListener(ITuyaGetBeanCallback<MQCompensationBean> listener);

    void setPushStatus(boolean isOpen, ITuyaDataCallback<Boolean> callback);

    void getPushStatus(ITuyaResultCallback<PushStatusBean> callback);

    void setPushStatusByType(PushType type, boolean isOpen, ITuyaDataCallback<Boolean> callback);

    void getPushStatusByType(PushType type, ITuyaDataCallback<Boolean> callback);

    void onDestroy();
}
