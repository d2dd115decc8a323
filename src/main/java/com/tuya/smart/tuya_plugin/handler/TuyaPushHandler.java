/*
 * Bridges the Flutter method channel to the SDK push service. onMethodCall matches call.method
 * against fixed names, and each branch reads its arguments from the MethodCall and starts an
 * asynchronous SDK request. The SDK callbacks report back by invoking channel methods named after
 * the request with a Success or Error suffix, not through the Result object. The channel is kept
 * in a static field so that the static onReceived, which has no instance, can forward incoming
 * messages to Dart. A handler must therefore be constructed before onReceived is called. Each new
 * handler redirects all later callbacks to its own channel, including callbacks for requests
 * already in flight.
 */
package com.tuya.smart.tuya_plugin.handler;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.api.ITuyaGetBeanCallback;
import com.tuya.smart.sdk.bean.push.MQCompensationBean;
import com.tuya.smart.sdk.bean.push.PushStatusBean;
import com.tuya.smart.sdk.bean.push.PushType;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class TuyaPushHandler implements MethodChannel.MethodCallHandler {
    /**
     * Shared by all instances and by onReceived. It is null until the first constructor runs, and
     * after that it holds the channel of the most recently constructed handler.
     */
    private static MethodChannel methodChannel;

    public TuyaPushHandler(MethodChannel methodChannel) {
        TuyaPushHandler.methodChannel = methodChannel;
    }

    /**
     * Unmatched names are answered with notImplemented, and matched names leave result unanswered.
     * getPushStatus and registerMQPushListener read no arguments, and onDestroy sends no event
     * back at all.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("registerDevice")) {
            registerDevice(call);
        } else if (call.method.equals("registerMQPushListener")) {
            registerMQPushListener();
        } else if (call.method.equals("setPushStatus")) {
            setPushStatus(call);
        } else if (call.method.equals("getPushStatus")) {
            getPushStatus();
        } else if (call.method.equals("setPushStatusByType")) {
            setPushStatusByType(call);
        } else if (call.method.equals("getPushStatusByType")) {
            getPushStatusByType(call);
        } else if (call.method.equals("onDestroy")) {
            onDestroy();
        } else {
            result.notImplemented();
        }
    }

    /**
     * Static entry point for incoming push messages: the map is forwarded unchanged as the
     * onReceived channel call. It throws NullPointerException if no handler has been constructed
     * yet, because methodChannel is still null then.
     */
    public static void onReceived(Map<String, String> msg) {
        methodChannel.invokeMethod("onReceived", msg);
    }

    private void registerDevice(MethodCall call) {
        String aliasId = call.argument("aliasId");
        // Registers this device under the given alias, using a fixed provider string as the second
        // argument. Only the outcome is reported: registerDeviceSuccess with no arguments, or
        // registerDeviceError with the SDK code and message.
        TuyaHomeSdk.getPushInstance().registerDevice(aliasId, "umeng", new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Map<String, String> arguments = new HashMap<>();
                arguments.put("code", code);
                arguments.put("error", error);
                methodChannel.invokeMethod("registerDeviceError", arguments);
            }

            @Override
            public void onSuccess() {
                methodChannel.invokeMethod("registerDeviceSuccess", null);
            }
        });
    }

    private void registerMQPushListener() {
        // Each bean the SDK delivers to this callback is sent as registerMQPushListenerSuccess
        // with link, timeStamp and type. The callback type overrides only onResult, so no error
        // event exists for this call.
        TuyaHomeSdk.getPushInstance().registerMQPushListener(new ITuyaGetBeanCallback<MQCompensationBean>() {
            @Override
            public void onResult(MQCompensationBean bean) {
                Map<String, Object> arguments = new HashMap<>();
                arguments.put("link", bean.getLink());
                arguments.put("timeStamp", bean.getTimeStamp());
                arguments.put("type", bean.getType());
                methodChannel.invokeMethod("registerMQPushListenerSuccess", arguments);
            }
        });
    }

    private void setPushStatus(MethodCall call) {
        Boolean isOpen = call.argument("isOpen");
        // isOpen is passed to the SDK as read from the arguments. The Boolean the SDK returns is
        // wrapped under the key "result".
        TuyaHomeSdk.getPushInstance().setPushStatus(isOpen, new ITuyaDataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Map<String, Object> arguments = new HashMap<>();
                arguments.put("result", result);
                methodChannel.invokeMethod("setPushStatusSuccess", arguments);
            }

            @Override
            public void onError(String code, String error) {
                Map<String, String> arguments = new HashMap<>();
                arguments.put("code", code);
                arguments.put("error", error);
                methodChannel.invokeMethod("setPushStatusError", arguments);
            }
        });
    }

    private void getPushStatus() {
        // Sends deviceId and isPushEnable from the returned PushStatusBean, with the values
        // exactly as the SDK's getters return them.
        TuyaHomeSdk.getPushInstance().getPushStatus(new ITuyaResultCallback<PushStatusBean>() {
            @Override
            public void onSuccess(PushStatusBean result) {
                Map<String, Object> arguments = new HashMap<>();
                arguments.put("deviceId", result.getDeviceId());
                arguments.put("isPushEnable", result.getIsPushEnable());
                methodChannel.invokeMethod("getPushStatusSuccess", arguments);
            }

            @Override
            public void onError(String code, String error) {
                Map<String, String> arguments = new HashMap<>();
                arguments.put("code", code);
                arguments.put("error", error);
                methodChannel.invokeMethod("getPushStatusError", arguments);
            }
        });
    }

    /**
     * Maps the Dart integer to a PushType before the request. 1 gives PUSH_FAMILY, 2 gives
     * PUSH_NOTIFY, and any other value, including a missing one, falls back to PUSH_ALARM. So
     * pushType 5 and pushType null both toggle alarm pushes.
     */
    private void setPushStatusByType(MethodCall call) {
        Integer pushType = call.argument("pushType");
        PushType push;
        // The null check comes before the switch because switching on a null Integer unboxes it
        // and throws NullPointerException.
        if (pushType != null) {
            switch (pushType) {
                case 1:
                    push = PushType.PUSH_FAMILY;
                    break;
                case 2:
                    push = PushType.PUSH_NOTIFY;
                    break;
                default:
                    push = PushType.PUSH_ALARM;
            }
        } else {
            push = PushType.PUSH_ALARM;
        }
        Boolean isOpen = call.argument("isOpen");
        TuyaHomeSdk.getPushInstance().setPushStatusByType(push, isOpen, new ITuyaDataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Map<String, Object> arguments = new HashMap<>();
                arguments.put("result", result);
                methodChannel.invokeMethod("setPushStatusByTypeSuccess", arguments);
            }

            @Override
            public void onError(String code, String error) {
                Map<String, String> arguments = new HashMap<>();
                arguments.put("code", code);
                arguments.put("error", error);
                methodChannel.invokeMethod("setPushStatusByTypeError", arguments);
            }
        });
    }

    /**
     * Uses the same 1 / 2 / other mapping as setPushStatusByType. The two switch blocks must be
     * changed together, or one type code would read one category and write another.
     */
    private void getPushStatusByType(MethodCall call) {
        Integer pushType = call.argument("pushType");
        PushType push;
        if (pushType != null) {
            switch (pushType) {
                case 1:
                    push = PushType.PUSH_FAMILY;
                    break;
                case 2:
                    push = PushType.PUSH_NOTIFY;
                    break;
                default:
                    push = PushType.PUSH_ALARM;
            }
        } else {
            push = PushType.PUSH_ALARM;
        }
        TuyaHomeSdk.getPushInstance().getPushStatusByType(push, new ITuyaDataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Map<String, Object> arguments = new HashMap<>();
                arguments.put("result", result);
                methodChannel.invokeMethod("getPushStatusByTypeSuccess", arguments);
            }

            @Override
            public void onError(String code, String error) {
                Map<String, String> arguments = new HashMap<>();
                arguments.put("code", code);
                arguments.put("error", error);
                methodChannel.invokeMethod("getPushStatusByTypeError", arguments);
            }
        });
    }

    /**
     * Forwards teardown to the SDK push instance. Nothing is sent back over the channel, and the
     * static channel reference is left in place.
     */
    private void onDestroy() {
        TuyaHomeSdk.getPushInstance().onDestroy();
    }
}
