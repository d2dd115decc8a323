/*
 * Lets Dart drive one device instance at a time and forward that device's events. initDevice
 * builds the instance into mDevice and registers a listener that sends dpUpdate, removed,
 * statusChanged, networkStatusChanged and devInfoUpdate back over the channel. The command methods
 * (publishCommands, publishDps, getDp, renameDevice, removeDevice, unRegisterDevListener,
 * deviceDestroy) all act on mDevice, so initDevice must run before any of them. getDeviceBean and
 * the two API request methods do not use mDevice. Outcomes come back as separate invokeMethod
 * calls named after the operation, never through the Result object.
 */
package com.tuya.smart.tuya_plugin.handler;

import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDeviceListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.enums.TYDevicePublishModeEnum;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TuyaDeviceHandler implements MethodChannel.MethodCallHandler {
    /**
     * 当前操作的设备
     */
    private ITuyaDevice mDevice;
    /**
     * The channel this handler is registered on; used for every event and reply sent to Dart.
     */
    private MethodChannel methodChannel;

    public TuyaDeviceHandler(MethodChannel methodChannel) {
        this.methodChannel = methodChannel;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Only the fallback branch answers through result; the others report back through
        // methodChannel.
        if (call.method.equals("initDevice")) {
            initDevice(call);
        } else if (call.method.equals("publishCommands")) {
            publishCommands(call);
        } else if (call.method.equals("publishDps")) {
            publishDps(call);
        } else if (call.method.equals("getDp")) {
            getDp(call);
        } else if (call.method.equals("renameDevice")) {
            renameDevice(call);
        } else if (call.method.equals("removeDevice")) {
            removeDevice();
        } else if (call.method.equals("unRegisterDevListener")) {
            unRegisterDevListener();
        } else if (call.method.equals("deviceDestroy")) {
            deviceDestroy();
        } else if (call.method.equals("getDeviceBean")) {
            getDeviceBean(call);
        } else if (call.method.equals("requestWithApiName")) {
            requestWithApiName(call);
        } else if (call.method.equals("requestWithApiNameWithoutSession")) {
            requestWithApiNameWithoutSession(call);
        } else {
            result.notImplemented();
        }
    }

    /**
     * 初始化设备
     */
    private void initDevice(MethodCall call) {
        // An earlier device is destroyed first, so its listener sends no more events.
        if (mDevice != null) {
            deviceDestroy();
        }
        // The instance is created from the "deviceId" argument; that id is not checked here.
        mDevice = TuyaHomeSdk.newDeviceInstance(call.argument("deviceId"));
        // The listener's method names are fixed, not tied to the call. Events from the current
        // device always arrive as "dpUpdate", "statusChanged" and so on.
        mDevice.registerDeviceListener(new IDeviceListener() {
            @Override
            public void onDpUpdate(String devId, Map<String, Object> dpStr) {
                Map map = new HashMap();
                map.put("devId", devId);
                map.put("dpStr", dpStr);
                // The dp map from the SDK is forwarded as it is, keyed by dp id.
                methodChannel.invokeMethod("dpUpdate", map);
            }

            @Override
            public void onRemoved(String devId) {
                Map map = new HashMap();
                map.put("devId", devId);
                methodChannel.invokeMethod("removed", map);
            }

            @Override
            public void onStatusChanged(String devId, boolean online) {
                Map map = new HashMap();
                map.put("devId", devId);
                map.put("online", online);
                methodChannel.invokeMethod("statusChanged", map);
            }

            @Override
            public void onNetworkStatusChanged(String devId, boolean status) {
                Map map = new HashMap();
                map.put("devId", devId);
                map.put("status", status);
                methodChannel.invokeMethod("networkStatusChanged", map);
            }

            @Override
            public void onDevInfoUpdate(String devId) {
                Map map = new HashMap();
                map.put("devId", devId);
                methodChannel.invokeMethod("devInfoUpdate", map);
            }
        });
    }

    /**
     * 控制设备点数
     */
    private void publishCommands(MethodCall call) {
        // The dps argument arrives as a Map decoded from Dart and is handed to the SDK without
        // conversion.
        Map dps = call.argument("dps");
        mDevice.publishCommands(dps, new IResultCallback() {

            @Override
            public void onError(String code, String error) {
                Map map = new HashMap();
                map.put("code", code);
                map.put("error", error);
                methodChannel.invokeMethod("publishCommandsError", map);
            }

            @Override
            public void onSuccess() {
                methodChannel.invokeMethod("publishCommandsSuccess", null);
            }
        });
    }

    /**
     * 控制设备点数
     */
    private void publishDps(MethodCall call) {
        //dps 为数据点数据组装的json，例如 {\"11\":4}
        String dps = call.argument("dps");
        // publishDps reports under the publishCommands names, so Dart receives
        // "publishCommandsSuccess" or "publishCommandsError" for both methods.
        IResultCallback callback = new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Map map = new HashMap();
                map.put("code", code);
                map.put("error", error);
                methodChannel.invokeMethod("publishCommandsError", map);
            }

            @Override
            public void onSuccess() {
                methodChannel.invokeMethod("publishCommandsSuccess", null);
            }
        };
        // When the key is present, 1 maps to Internet and 2 to Auto, and any other value,
        // including 0 or null, keeps Local. For example, mode 2 gives Auto and mode 5 gives Local.
        if (call.hasArgument("mode")) {
            Integer mode = call.argument("mode");
            TYDevicePublishModeEnum modeEnum = TYDevicePublishModeEnum.TYDevicePublishModeLocal;
            if (mode != null) {
                switch (mode) {
                    case 1:
                        modeEnum = TYDevicePublishModeEnum.TYDevicePublishModeInternet;
                        break;
                    case 2:
                        modeEnum = TYDevicePublishModeEnum.TYDevicePublishModeAuto;
                        break;
                }
            }
            mDevice.publishDps(dps, modeEnum, callback);
        } else {
            // With no mode key the two-argument overload is used, so the SDK picks the publish
            // mode itself.
            mDevice.publishDps(dps, callback);
        }
    }

    /**
     * 获取设备数据点数据
     */
    private void getDp(MethodCall call) {
        //dpId 数据点id
        String dpId = call.argument("dpId");
        // Success sends null, so this reply carries no dp value.
        IResultCallback callback = new IResultCallback() {

            @Override
            public void onError(String code, String error) {
                Map map = new HashMap();
                map.put("code", code);
                map.put("error", error);
                methodChannel.invokeMethod("getDpError", map);
            }

            @Override
            public void onSuccess() {
                methodChannel.invokeMethod("getDpSuccess", null);
            }
        };
        mDevice.getDp(dpId, callback);
    }

    /**
     * 设备重命名
     */
    private void renameDevice(MethodCall call) {
        String name = call.argument("name");
        IResultCallback callback = new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Map map = new HashMap();
                map.put("code", code);
                map.put("error", error);
                methodChannel.invokeMethod("renameDeviceError", map);
            }

            @Override
            public void onSuccess() {
                methodChannel.invokeMethod("renameDeviceSuccess", null);
            }
        };
        // The outcome comes back as "renameDeviceSuccess" or "renameDeviceError".
        mDevice.renameDevice(name, callback);
    }

    /**
     * 删除设备
     */
    private void removeDevice() {
        IResultCallback callback = new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Map map = new HashMap();
                map.put("code", code);
                map.put("error", error);
                methodChannel.invokeMethod("removeDeviceError", map);
            }

            @Override
            public void onSuccess() {
                methodChannel.invokeMethod("removeDeviceSuccess", null);
            }
        };
        // The outcome comes back as "removeDeviceSuccess" or "removeDeviceError"; mDevice is kept
        // either way.
        mDevice.removeDevice(callback);
    }

    /**
     * 取消监听设备
     */
    private void unRegisterDevListener() {
        // Only the listener is removed. mDevice stays set, so commands still work but no more
        // device events reach Dart.
        mDevice.unRegisterDevListener();
    }


    /**
     * 调用mDevice的onDestroy方法并释放mDevice
     */
    private void deviceDestroy() {
        mDevice.onDestroy();
        // Clearing the field means the next initDevice skips its own destroy step.
        mDevice = null;
    }


    /**
     * 获取设备信息并回传
     */
    private void getDeviceBean(MethodCall call) {
        String deviceId = call.argument("deviceId");
        // The lookup is synchronous, so the reply is sent before this method returns.
        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(deviceId);
        Map map = new HashMap();
        map.put("iconUrl", deviceBean.iconUrl);
        map.put("isOnline", deviceBean.getIsOnline());
        map.put("name", deviceBean.name);
        map.put("schema", deviceBean.schema);
        map.put("productId", deviceBean.productId);
        map.put("supportGroup", deviceBean.supportGroup);
        // The time field is sent as a double, as in the activator's success map.
        map.put("time", (double) deviceBean.time);
        map.put("pv", deviceBean.pv);
        map.put("bv", deviceBean.bv);
        Map schemaMap = new HashMap();
        // A null schemaMap becomes an empty map, and null SchemaBean entries are skipped.
        if (deviceBean.schemaMap != null) {
            Set<String> keys = deviceBean.schemaMap.keySet();
            for (String key : keys) {
                Map schemaItem = new HashMap();
                SchemaBean schemaBean = deviceBean.schemaMap.get(key);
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
        map.put("schemaMap", schemaMap);
        map.put("dps", deviceBean.dps);
        map.put("isShare", deviceBean.isShare);
        map.put("virtual", deviceBean.virtual);
        map.put("lon", deviceBean.lon);
        map.put("lat", deviceBean.lat);
        map.put("isLocalOnline", deviceBean.getIsLocalOnline());
        map.put("nodeId", deviceBean.getNodeId());
        map.put("timezoneId", deviceBean.getTimezoneId());
        map.put("category", deviceBean.getCategory());
        map.put("meshId", deviceBean.getMeshId());
        map.put("devId", deviceBean.devId);
        map.put("isZigBeeWifi", deviceBean.isZigBeeWifi());
        map.put("hasZigBee", deviceBean.hasZigBee());
        // The reply reuses the incoming method name with no suffix, so Dart receives
        // "getDeviceBean" with the map.
        methodChannel.invokeMethod(call.method, map);
    }


    /**
     * 自定义api接口
     */
    private void requestWithApiName(MethodCall call) {
        String apiName = call.argument("apiName");
        String version = call.argument("version");
        Map postData = call.argument("postData");
        // Asking for String.class makes the SDK deliver the response as a string, which Dart
        // receives under the "result" key.
        TuyaHomeSdk.getRequestInstance().requestWithApiName(apiName, version, postData, String.class, new ITuyaDataCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Map map = new HashMap();
                map.put("result", result);
                methodChannel.invokeMethod("requestWithApiNameSuccess", map);
            }

            @Override
            public void onError(String code, String error) {
                Map map = new HashMap();
                map.put("code", code);
                map.put("error", error);
                methodChannel.invokeMethod("requestWithApiNameError", map);
            }
        });
    }

    /**
     * 自定义api接口，不带session
     */
    private void requestWithApiNameWithoutSession(MethodCall call) {
        String apiName = call.argument("apiName");
        String version = call.argument("version");
        Map postData = call.argument("postData");
        // It uses the same "requestWithApiNameSuccess" and "requestWithApiNameError" names as the
        // session variant, so the reply name alone does not tell Dart which variant ran.
        TuyaHomeSdk.getRequestInstance().requestWithApiNameWithoutSession(apiName, version, postData, String.class, new ITuyaDataCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Map map = new HashMap();
                map.put("result", result);
                methodChannel.invokeMethod("requestWithApiNameSuccess", map);
            }

            @Override
            public void onError(String code, String error) {
                Map map = new HashMap();
                map.put("code", code);
                map.put("error", error);
                methodChannel.invokeMethod("requestWithApiNameError", map);
            }
        });
    }
}
