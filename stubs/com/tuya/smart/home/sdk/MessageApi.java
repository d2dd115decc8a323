// Stand-in for the smart-home SDK: the message centre on the stand-in cloud.
package com.tuya.smart.home.sdk;

import com.tuya.smart.android.network.StandInCloud;
import com.tuya.smart.android.user.api.IBooleanCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.api.ITuyaMessage;
import com.tuya.smart.sdk.bean.message.MessageBean;
import com.tuya.smart.sdk.bean.message.MessageListBean;
import com.tuya.smart.sdk.bean.message.MessageType;

import java.util.List;

class MessageApi implements ITuyaMessage {

    /** The cloud's number for a message type. */
    static int typeCode(MessageType type) {
        return type.ordinal() + 1;
    }

    @Override
    public void getMessageList(ITuyaDataCallback<List<MessageBean>> callback) {
        StandInCloud.answer(() -> StandInCloud.get().messages(null, null), callback::onSuccess, callback::onError);
    }

    @Override
    public void getMessageListByMsgType(int offset, int limit, MessageType type, ITuyaDataCallback<MessageListBean> callback) {
        StandInCloud.answer(() -> page(StandInCloud.get().messages(typeCode(type), null), offset, limit),
                callback::onSuccess, callback::onError);
    }

    @Override
    public void getMessageListByMsgSrcId(int offset, int limit, MessageType type, String msgSrcId, ITuyaDataCallback<MessageListBean> callback) {
        StandInCloud.answer(() -> page(StandInCloud.get().messages(typeCode(type), msgSrcId), offset, limit),
                callback::onSuccess, callback::onError);
    }

    private static MessageListBean page(List<MessageBean> all, int offset, int limit) {
        if (offset < 0 || limit <= 0) {
            throw new StandInCloud.CloudError("PARAM_ERROR", "offset must be 0 or more and limit more than 0");
        }
        int from = Math.min(offset, all.size());
        return new MessageListBean(all.subList(from, Math.min(all.size(), from + limit)), all.size());
    }

    @Override
    public void deleteMessages(List<String> ids, IBooleanCallback callback) {
        StandInCloud.answer(() -> {
            StandInCloud.get().deleteMessages(ids);
            return null;
        }, v -> callback.onSuccess(), callback::onError);
    }

    @Override
    public void getMessageMaxTime(ITuyaDataCallback<Integer> callback) {
        StandInCloud.answer(() -> {
            int max = 0;
            for (MessageBean message : StandInCloud.get().messages(null, null)) {
                max = (int) Math.max(max, message.getTime());
            }
            return max;
        }, callback::onSuccess, callback::onError);
    }
}
