/*
 * Exposes the SDK's message center to Flutter. onMethodCall maps five method names to private
 * methods that call the object returned by TuyaHomeSdk.getMessageInstance(). Each message list is
 * converted into maps with the same seven keys, and paged queries also send totalCount. Outcomes
 * go back as separate channel calls named after the request plus a Success or Error suffix, with
 * errors carrying code and error. The MethodChannel.Result only rejects unknown names.
 */
package com.tuya.smart.tuya_plugin.handler;

import com.tuya.smart.android.user.api.IBooleanCallback;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.message.MessageBean;
import com.tuya.smart.sdk.bean.message.MessageListBean;
import com.tuya.smart.sdk.bean.message.MessageType;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TuyaMessageHandler implements MethodChannel.MethodCallHandler {

    /**
     * Channel that every SDK callback uses to report back to Dart.
     */
    private MethodChannel methodChannel;

    public TuyaMessageHandler(MethodChannel methodChannel) {
        this.methodChannel = methodChannel;
    }

    /**
     * Known names return without replying through result. Dart must wait for the matching Success
     * or Error call instead.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getMessageList")) {
            getMessageList();
        } else if (call.method.equals("getMessageListByMsgType")) {
            getMessageListByMsgType(call);
        } else if (call.method.equals("getMessageListByMsgSrcId")) {
            getMessageListByMsgSrcId(call);
        } else if (call.method.equals("deleteMessages")) {
            deleteMessages(call);
        } else if (call.method.equals("getMessageMaxTime")) {
            getMessageMaxTime();
        } else {
            result.notImplemented();
        }
    }

    /**
     * Takes no arguments and no paging. Every message the SDK returns goes out under messageList,
     * with no totalCount.
     */
    private void getMessageList() {
        TuyaHomeSdk.getMessageInstance().getMessageList(new ITuyaDataCallback<List<MessageBean>>() {
            @Override
            public void onSuccess(List<MessageBean> result) {
                Map<String, Object> msgResult = new HashMap<>();
                List<Object> msgList = new ArrayList<Object>();
                for (MessageBean message : result) {
                    Map<String, Object> msgObj = new HashMap<>();
                    // The same seven keys are written in all three list methods, so one Dart model
                    // can read any of them.
                    msgObj.put("id", message.getId());
                    msgObj.put("dateTime", message.getDateTime());
                    msgObj.put("msgSrcId", message.getMsgSrcId());
                    msgObj.put("msgTypeContent", message.getMsgTypeContent());
                    msgObj.put("msgContent", message.getMsgContent());
                    msgObj.put("msgType", message.getMsgType());
                    msgObj.put("icon", message.getIcon());
                    msgList.add(msgObj);
                }
                msgResult.put("messageList", msgList);
                methodChannel.invokeMethod("getMessageListSuccess", msgResult);
            }

            @Override
            public void onError(String errorCode, String error) {
                Map<String, String> result = new HashMap<>();
                result.put("code", errorCode);
                result.put("error", error);
                methodChannel.invokeMethod("getMessageListError", result);
            }
        });
    }

    private void getMessageListByMsgType(MethodCall call) {
        // offset and limit are passed to the SDK as received, with no defaults or range checks.
        Integer offset = call.argument("offset");
        Integer limit = call.argument("limit");
        Integer msgTypeInt = call.argument("msgType");
        // Default for a null or unmatched msgType. Here 2 selects MSG_FAMILY and 3 selects
        // MSG_NOTIFY, while 1, 7 or a missing value all give MSG_REPORT.
        MessageType msgType = MessageType.MSG_REPORT;
        if (msgTypeInt != null) {
            switch (msgTypeInt) {
                case 2:
                    msgType = MessageType.MSG_FAMILY;
                    break;
                case 3:
                    msgType = MessageType.MSG_NOTIFY;
                    break;
            }
        }
        // The page's entries are sent together with totalCount, so the caller can compare it with
        // offset + limit. For example, offset 0 and limit 20 with a totalCount of 45 leaves 25
        // messages beyond this page.
        TuyaHomeSdk.getMessageInstance().getMessageListByMsgType(offset, limit, msgType, new ITuyaDataCallback<MessageListBean>() {
            @Override
            public void onSuccess(MessageListBean result) {
                Map<String, Object> msgResult = new HashMap<>();
                List<Object> msgList = new ArrayList<Object>();
                for (MessageBean message : result.getDatas()) {
                    Map<String, Object> msgObj = new HashMap<>();
                    msgObj.put("id", message.getId());
                    msgObj.put("dateTime", message.getDateTime());
                    msgObj.put("msgSrcId", message.getMsgSrcId());
                    msgObj.put("msgTypeContent", message.getMsgTypeContent());
                    msgObj.put("msgContent", message.getMsgContent());
                    msgObj.put("msgType", message.getMsgType());
                    msgObj.put("icon", message.getIcon());
                    msgList.add(msgObj);
                }
                msgResult.put("messageList", msgList);
                msgResult.put("totalCount", result.getTotalCount());
                methodChannel.invokeMethod("getMessageListByMsgTypeSuccess", msgResult);
            }

            @Override
            public void onError(String errorCode, String error) {
                Map<String, String> result = new HashMap<>();
                result.put("code", errorCode);
                result.put("error", error);
                methodChannel.invokeMethod("getMessageListByMsgTypeError", result);
            }
        });
    }

    private void getMessageListByMsgSrcId(MethodCall call) {
        Integer offset = call.argument("offset");
        Integer limit = call.argument("limit");
        Integer msgTypeInt = call.argument("msgType");
        // Default for a null or unmatched msgType. In this method 1 selects MSG_FAMILY and 2
        // selects MSG_NOTIFY, so a msgType of 2 picks a different type here than in
        // getMessageListByMsgType.
        MessageType msgType = MessageType.MSG_REPORT;
        if (msgTypeInt != null) {
            switch (msgTypeInt) {
                case 1:
                    msgType = MessageType.MSG_FAMILY;
                    break;
                case 2:
                    msgType = MessageType.MSG_NOTIFY;
                    break;
            }
        }
        // msgSrcId is read after the type mapping and passed to the SDK unchanged alongside
        // offset, limit and the mapped type.
        String msgSrcId = call.argument("msgSrcId");
        TuyaHomeSdk.getMessageInstance().getMessageListByMsgSrcId(offset, limit, msgType, msgSrcId, new ITuyaDataCallback<MessageListBean>() {
            @Override
            public void onSuccess(MessageListBean result) {
                Map<String, Object> msgResult = new HashMap<>();
                List<Object> msgList = new ArrayList<Object>();
                for (MessageBean message : result.getDatas()) {
                    Map<String, Object> msgObj = new HashMap<>();
                    msgObj.put("id", message.getId());
                    msgObj.put("dateTime", message.getDateTime());
                    msgObj.put("msgSrcId", message.getMsgSrcId());
                    msgObj.put("msgTypeContent", message.getMsgTypeContent());
                    msgObj.put("msgContent", message.getMsgContent());
                    msgObj.put("msgType", message.getMsgType());
                    msgObj.put("icon", message.getIcon());
                    msgList.add(msgObj);
                }
                msgResult.put("messageList", msgList);
                // totalCount comes from the SDK's MessageListBean, the same as in the by-type
                // query.
                msgResult.put("totalCount", result.getTotalCount());
                methodChannel.invokeMethod("getMessageListByMsgSrcIdSuccess", msgResult);
            }

            @Override
            public void onError(String errorCode, String error) {
                Map<String, String> result = new HashMap<>();
                result.put("code", errorCode);
                result.put("error", error);
                methodChannel.invokeMethod("getMessageListByMsgSrcIdError", result);
            }
        });
    }

    /**
     * mIds is a list of message ids, passed to the SDK as received. Success sends
     * deleteMessagesSuccess with null arguments, so Dart gets no per-id result.
     */
    private void deleteMessages(MethodCall call) {
        List<String> mIds = call.argument("mIds");
        TuyaHomeSdk.getMessageInstance().deleteMessages(mIds, new IBooleanCallback() {
            @Override
            public void onSuccess() {
                methodChannel.invokeMethod("deleteMessagesSuccess", null);
            }

            @Override
            public void onError(String code, String error) {
                Map<String, String> result = new HashMap<>();
                result.put("code", code);
                result.put("error", error);
                methodChannel.invokeMethod("deleteMessagesError", result);
            }
        });
    }

    /**
     * Takes no arguments. The Integer the SDK returns is sent under messageMaxTime without
     * conversion.
     */
    private void getMessageMaxTime() {
        TuyaHomeSdk.getMessageInstance().getMessageMaxTime(new ITuyaDataCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                Map<String, Object> msgResult = new HashMap<>();
                msgResult.put("messageMaxTime", result);
                methodChannel.invokeMethod("getMessageMaxTimeSuccess", msgResult);
            }

            @Override
            public void onError(String errorCode, String error) {
                Map<String, String> result = new HashMap<>();
                result.put("code", errorCode);
                result.put("error", error);
                methodChannel.invokeMethod("getMessageMaxTimeError", result);
            }
        });
    }

}
