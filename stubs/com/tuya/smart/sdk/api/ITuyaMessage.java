// Stand-in for the smart-home SDK: the message centre API.
package com.tuya.smart.sdk.api;

import com.tuya.smart.android.user.api.IBooleanCallback;
import com.tuya.smart.sdk.bean.message.MessageBean;
import com.tuya.smart.sdk.bean.message.MessageListBean;
import com.tuya.smart.sdk.bean.message.MessageType;

import java.util.List;

public interface ITuyaMessage {
    void getMessageList(ITuyaDataCallback<List<MessageBean>> callback);

    void getMessageListByMsgType(int offset, int limit, MessageType type, ITuyaDataCallback<MessageListBean> callback);

    void getMessageListByMsgSrcId(int offset, int limit, MessageType type, String msgSrcId, ITuyaDataCallback<MessageListBean> callback);

    void deleteMessages(List<String> ids, IBooleanCallback callback);

    void getMessageMaxTime(ITuyaDataCallback<Integer> callback);
}
