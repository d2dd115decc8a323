/*
 * Bridges one gateway device's SDK object to Flutter: onMethodCall maps each channel method name
 * to a private method, which reads its arguments from the MethodCall and calls the ITuyaGateway
 * held in mGateway. initGateway has to run first, because every other gateway method dereferences
 * mGateway without checking it. Outcomes do not go back through the MethodChannel.Result. SDK
 * callbacks report them later by invoking a method on the same channel, named after the request
 * plus a Success or Error suffix. Failures carry a map with code and error. Once registered, the
 * sub-device listener pushes its events over that channel as they arrive.
 */
package com.tuya.smart.tuya_plugin.handler;

import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ISubDevListener;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.api.ITuyaGateway;
import com.tuya.smart.sdk.bean.DeviceBean;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TuyaGatewayHandler implements MethodChannel.MethodCallHandler {

    /**
     * Channel that every callback uses to push outcomes and events back to Dart through
     * invokeMethod.
     */
    private MethodChannel methodChannel;
    /**
     * Stays null until initGateway runs, and each later initGateway replaces it. Calling any other
     * method before then throws NullPointerException.
     */
    private ITuyaGateway mGateway;

    public TuyaGatewayHandler(MethodChannel methodChannel) {
        this.methodChannel = methodChannel;
    }

    /**
     * Only unknown method names reply through result. Known names return without replying, and the
     * answer comes later as a separate Success or Error call on the channel.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("initGateway")) {
            initGateway(call);
        } else if (call.method.equals("publishDps")) {
            publishDps(call);
        } else if (call.method.equals("broadcastDps")) {
            broadcastDps(call);
        } else if (call.method.equals("multicastDps")) {
            multicastDps(call);
        } else if (call.method.equals("getSubDevList")) {
            getSubDevList();
        } else if (call.method.equals("registerSubDevListener")) {
            registerSubDevListener();
        } else if (call.method.equals("unRegisterSubDevListener")) {
            unRegisterSubDevListener();
        } else {
            result.notImplemented();
        }
    }

    private void initGateway(MethodCall call) {
        String deviceId = call.argument("deviceId");
        // Every later gateway call goes to this instance until initGateway is called again,
        // possibly with another deviceId.
        mGateway = TuyaHomeSdk.newGatewayInstance(deviceId);
    }

    /**
     * Sends the dps string to the gateway with no target id. The outcome arrives as
     * broadcastDpsSuccess with null arguments, or as broadcastDpsError with the code/error map.
     */
    private void broadcastDps(MethodCall call) {
        String dps = call.argument("dps");
        IResultCallback callback = new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Map<String, String> result = new HashMap<>();
                result.put("code", code);
                result.put("error", error);
                methodChannel.invokeMethod("broadcastDpsError", result);
            }

            @Override
            public void onSuccess() {
                methodChannel.invokeMethod("broadcastDpsSuccess", null);
            }
        };
        mGateway.broadcastDps(dps, callback);
    }

    /**
     * Unlike broadcastDps, this targets the sub-device named by localId. The caller learns the
     * result from publishDpsSuccess or publishDpsError, not from the call itself.
     */
    private void publishDps(MethodCall call) {
        String localId = call.argument("localId");
        String dps = call.argument("dps");
        IResultCallback callback = new IResultCallback() {
            @Override
            public void onSuccess() {
                methodChannel.invokeMethod("publishDpsSuccess", null);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Map<String, String> result = new HashMap<>();
                result.put("code", errorCode);
                result.put("error", errorMsg);
                methodChannel.invokeMethod("publishDpsError", result);
            }
        };
        mGateway.publishDps(localId, dps, callback);
    }

    /**
     * Takes the same localId and dps arguments as publishDps but calls the gateway's multicastDps.
     * It reports through multicastDpsSuccess or multicastDpsError.
     */
    private void multicastDps(MethodCall call) {
        String localId = call.argument("localId");
        String dps = call.argument("dps");
        IResultCallback callback = new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Map<String, String> result = new HashMap<>();
                result.put("code", code);
                result.put("error", error);
                methodChannel.invokeMethod("multicastDpsError", result);
            }

            @Override
            public void onSuccess() {
                methodChannel.invokeMethod("multicastDpsSuccess", null);
            }
        };
        mGateway.multicastDps(localId, dps, callback);
    }

    /**
     * Converts each DeviceBean into a map of plain values that the channel's standard codec can
     * encode. All of them are sent under deviceList in a single getSubDevListSuccess call, and an
     * empty SDK list produces an empty deviceList.
     */
    private void getSubDevList() {
        mGateway.getSubDevList(new ITuyaDataCallback<List<DeviceBean>>() {
            @Override
            public void onSuccess(List<DeviceBean> result) {
                Map<String, Object> deviceListResult = new HashMap<>();
                List<Object> deviceList = new ArrayList<Object>();
                for (DeviceBean device : result) {
                    Map<String, Object> deviceResult = new HashMap<>();
                    deviceResult.put("iconUrl", device.iconUrl);
                    deviceResult.put("isOnline", device.getIsOnline());
                    deviceResult.put("name", device.name);
                    deviceResult.put("schema", device.schema);
                    deviceResult.put("productId", device.productId);
                    deviceResult.put("supportGroup", device.supportGroup);
                    // time is sent boxed as a Double instead of in the bean's own field type.
                    deviceResult.put("time", Double.valueOf(device.time));
                    deviceResult.put("pv", device.pv);
                    deviceResult.put("bv", device.bv);
                    // schemaMap is always put, even when empty. Keys whose SchemaBean is null are
                    // skipped, so a device with keys a and b, where b maps to null, sends only a.
                    Map<String, Object> schemaMap = new HashMap<>();
                    if (device.schemaMap != null) {
                        Set<String> keys = device.schemaMap.keySet();
                        for (String key : keys) {
                            Map<String, Object> schemaItem = new HashMap<>();
                            SchemaBean schemaBean = device.schemaMap.get(key);
                            if (schemaBean != null) {
                                schemaItem.put("code", schemaBean.code);
                                schemaItem.put("id", schemaBean.id);
                                schemaItem.put("iconname", schemaBean.iconname);
                                schemaItem.put("mode", schemaBean.mode);
                                schemaItem.put("passive", schemaBean.passive);
                                schemaItem.put("property", schemaBean.property);
                                schemaItem.put("schemaType", schemaBean.schemaType);
                                schemaItem.put("type", schemaBean.type);
                                schemaItem.put("name", schemaBean.name);
                                schemaMap.put(key, schemaItem);
                            }
                        }
                    }
                    deviceResult.put("schemaMap", schemaMap);
                    deviceResult.put("dps", device.dps);
                    deviceResult.put("isShare", device.isShare);
                    deviceResult.put("virtual", device.virtual);
                    deviceResult.put("lon", device.lon);
                    deviceResult.put("lat", device.lat);
                    // These values come from getters rather than fields, so they reflect whatever
                    // the bean computes at the time of this call.
                    deviceResult.put("isLocalOnline", device.getIsLocalOnline());
                    deviceResult.put("nodeId", device.getNodeId());
                    deviceResult.put("timezoneId", device.getTimezoneId());
                    deviceResult.put("category", device.getCategory());
                    deviceResult.put("meshId", device.getMeshId());
                    deviceResult.put("devId", device.devId);
                    deviceResult.put("isZigBeeWifi", device.isZigBeeWifi());
                    deviceResult.put("hasZigBee", device.hasZigBee());
                    deviceList.add(deviceResult);
                }
                deviceListResult.put("deviceList", deviceList);
                // The Dart side receives the whole list at once; there is no paging or streaming
                // here.
                methodChannel.invokeMethod("getSubDevListSuccess", deviceListResult);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Map<String, String> result = new HashMap<>();
                result.put("code", errorCode);
                result.put("error", errorMessage);
                methodChannel.invokeMethod("getSubDevListError", result);
            }
        });
    }

    /**
     * Each call registers a new anonymous listener that turns every sub-device event into a
     * channel call. Ids are keyed devId, except in data-point updates, where the id goes under cid
     * next to the raw dpStr.
     */
    private void registerSubDevListener() {
        mGateway.registerSubDevListener(new ISubDevListener() {
            @Override
            public void onSubDevDpUpdate(String devId, String dpStr) {
                // dpStr is forwarded as the SDK gives it, without parsing.
                Map<String, String> result = new HashMap<>();
                result.put("cid", devId);
                result.put("dpStr", dpStr);
                methodChannel.invokeMethod("onSubDevDpUpdate", result);
            }

            @Override
            public void onSubDevRemoved(String devId) {
                Map<String, String> result = new HashMap<>();
                result.put("devId", devId);
                methodChannel.invokeMethod("onSubDevRemoved", result);
            }

            @Override
            public void onSubDevAdded(String devId) {
                Map<String, String> result = new HashMap<>();
                result.put("devId", devId);
                methodChannel.invokeMethod("onSubDevAdded", result);
            }

            @Override
            public void onSubDevInfoUpdate(String devId) {
                Map<String, String> result = new HashMap<>();
                result.put("devId", devId);
                methodChannel.invokeMethod("onSubDevInfoUpdate", result);
            }

            @Override
            public void onSubDevStatusChanged(List<String> onlines, List<String> offlines) {
                // Both id lists are forwarded as received, under onlines and offlines, in a map of
                // Object values because the values are lists.
                Map<String, Object> result = new HashMap<>();
                result.put("onlines", onlines);
                result.put("offlines", offlines);
                methodChannel.invokeMethod("onSubDevInfoUpdate", result);
            }
        });
    }

    /**
     * Removes the gateway's sub-device listener. Like every other gateway call, it needs
     * initGateway to have run.
     */
    private void unRegisterSubDevListener() {
        mGateway.unRegisterSubDevListener();
    }

}
