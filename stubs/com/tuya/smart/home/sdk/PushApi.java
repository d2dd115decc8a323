// Stand-in for the smart-home SDK and for the phone's push service: push settings on the
// stand-in cloud, and each new message of the user handed to the MQ listeners and, when the phone
// is registered and push is on for its type, to the app through TuyaPushHandler.onReceived.
package com.tuya.smart.home.sdk;

import com.tuya.smart.android.network.StandInCloud;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.api.ITuyaGetBeanCallback;
import com.tuya.smart.sdk.api.ITuyaPush;
import com.tuya.smart.sdk.bean.message.MessageBean;
import com.tuya.smart.sdk.bean.push.MQCompensationBean;
import com.tuya.smart.sdk.bean.push.PushStatusBean;
import com.tuya.smart.sdk.bean.push.PushType;
import com.tuya.smart.tuya_plugin.handler.TuyaPushHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

class PushApi implements ITuyaPush {
    private final List<ITuyaGetBeanCallback<MQCompensationBean>> mqListeners = new CopyOnWriteArrayList<>();
    private StandInCloud cloud;

    /** Listens to the current cloud, once for each cloud. */
    private StandInCloud cloud() {
        if (cloud != StandInCloud.get()) {
            cloud = StandInCloud.get();
            mqListeners.clear();
            cloud.addMessageListener(this::onMessage);
        }
        return cloud;
    }

    private void onMessage(StandInCloud.Account account, MessageBean message) {
        for (ITuyaGetBeanCallback<MQCompensationBean> listener : mqListeners) {
            listener.onResult(new MQCompensationBean("message/" + message.getId(), message.getTime(), message.getMsgType()));
        }
        if (account.pushAlias != null && account.pushOn && account.pushByType.getOrDefault(message.getMsgType(), true)) {
            Map<String, String> push = new HashMap<>();
            push.put("msgId", message.getId());
            push.put("title", message.getMsgTypeContent());
            push.put("content", message.getMsgContent());
            push.put("type", String.valueOf(message.getMsgType()));
            TuyaPushHandler.onReceived(push);
        }
    }

    private static int typeCode(PushType type) {
        return type.ordinal() + 1;
    }

    @Override
    public void registerDevice(String aliasId, String pushProvider, IResultCallback callback) {
        StandInCloud.answer(() -> {
            StandInCloud.Account account = cloud().requireSession();
            if (aliasId == null || aliasId.isEmpty()) {
                throw new StandInCloud.CloudError("PARAM_ERROR", "the alias id is required");
            }
            account.pushAlias = pushProvider + ":" + aliasId;
            return null;
        }, v -> callback.onSuccess(), callback::onError);
    }

    @Override
    public void registerMQPushListener(ITuyaGetBeanCallback<MQCompensationBean> listener) {
        cloud();
        mqListeners.add(listener);
    }

    @Override
    public void setPushStatus(boolean isOpen, ITuyaDataCallback<Boolean> callback) {
        StandInCloud.answer(() -> {
            cloud().requireSession().pushOn = isOpen;
            return true;
        }, callback::onSuccess, callback::onError);
    }

    @Override
    public void getPushStatus(ITuyaResultCallback<PushStatusBean> callback) {
        StandInCloud.answer(() -> {
            StandInCloud.Account account = cloud().requireSession();
            if (account.pushAlias == null) {
                throw new StandInCloud.CloudError("PUSH_NOT_REGISTERED", "no phone is registered for push");
            }
            return new PushStatusBean(account.pushAlias, account.pushOn);
        }, callback::onSuccess, callback::onError);
    }

    @Override
    public void setPushStatusByType(PushType type, boolean isOpen, ITuyaDataCallback<Boolean> callback) {
        StandInCloud.answer(() -> {
            cloud().requireSession().pushByType.put(typeCode(type), isOpen);
            return true;
        }, callback::onSuccess, callback::onError);
    }

    @Override
    public void getPushStatusByType(PushType type, ITuyaDataCallback<Boolean> callback) {
        StandInCloud.answer(() -> cloud().requireSession().pushByType.getOrDefault(typeCode(type), true),
                callback::onSuccess, callback::onError);
    }

    @Override
    public void onDestroy() {
        mqListeners.clear();
    }
}
