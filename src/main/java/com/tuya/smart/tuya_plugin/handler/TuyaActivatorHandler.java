/*
 * Runs device network provisioning for three kinds of activator: a Wi-Fi activator in either EZ or
 * AP mode, a gateway activator, and a gateway sub-device activator. An init call reads the
 * arguments, stops and destroys any earlier activator, and builds a new one into mTuyaActivator.
 * Nothing starts until activatorStart runs, and the start calls do init and start in one step.
 * Outcomes never come back through the Result object. Instead, each listener invokes a Dart method
 * named after the original call plus a suffix such as Success, Error, ActiveSuccess or
 * StepSuccess.
 */
package com.tuya.smart.tuya_plugin.handler;

import android.content.Context;

import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.home.sdk.builder.TuyaGwActivatorBuilder;
import com.tuya.smart.home.sdk.builder.TuyaGwSubDevActivatorBuilder;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TuyaActivatorHandler implements MethodChannel.MethodCallHandler {
    /**
     * Passed to the Wi-Fi and gateway builders; the sub-device builder is not given it.
     */
    private Context context;
    /**
     * The channel this handler is registered on; every asynchronous outcome is sent back to Dart
     * through it.
     */
    private MethodChannel methodChannel;
    /**
     * Holds at most one activator at a time. Each init call stops and destroys the previous one
     * before replacing it.
     */
    private ITuyaActivator mTuyaActivator;

    public TuyaActivatorHandler(Context context, MethodChannel methodChannel) {
        this.context = context;
        this.methodChannel = methodChannel;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Apart from notImplemented, no branch answers through result; Dart learns the outcome
        // only from later invokeMethod calls.
        if (call.method.equals("getActivatorToken")) {
            getActivatorToken(call);
        } else if (call.method.equals("initMultiActivator")) {
            initMultiActivator(call);
        } else if (call.method.equals("initGwActivator")) {
            initGwActivator(call);
        } else if (call.method.equals("initGwSubDevActivator")) {
            initGwSubDevActivator(call);
        } else if (call.method.equals("activatorStart")) {
            activatorStart();
        } else if (call.method.equals("activatorStop")) {
            activatorStop();
        } else if (call.method.equals("gwSubDevActivatorStop")) {
            // Maps to the same stop as activatorStop, because the handler holds only one
            // activator, whatever its kind.
            activatorStop();
        } else if (call.method.equals("startMultiActivator")) {
            startMultiActivator(call);
        } else if (call.method.equals("startGwActivator")) {
            startGwActivator(call);
        } else if (call.method.equals("startGwSubDevActivator")) {
            startGwSubDevActivator(call);
        } else {
            result.notImplemented();
        }
    }

    /**
     * 获取配网Token
     */
    private void getActivatorToken(MethodCall call) {
        // A Dart int reaches Java as Integer when it fits in 32 bits, which is what this read
        // expects.
        Integer homeId = call.argument("homeId");
        TuyaHomeSdk.getActivatorInstance().getActivatorToken(homeId, new ITuyaActivatorGetToken() {
            @Override
            public void onSuccess(String token) {
                Map map = new HashMap();
                map.put("token", token);
                // Uses the incoming method name as a prefix, so Dart receives
                // "getActivatorTokenSuccess" carrying the token.
                methodChannel.invokeMethod(call.method + "Success", map);
            }

            @Override
            public void onFailure(String code, String error) {
                Map map = new HashMap();
                map.put("code", code);
                map.put("error", error);
                // On failure Dart receives "getActivatorTokenError" with the SDK's code and
                // message.
                methodChannel.invokeMethod(call.method + "Error", map);
            }
        });
    }

    /**
     * 初始化配网
     */
    private void initMultiActivator(MethodCall call) {
        // Stops and destroys the earlier activator first, so an older one cannot keep running
        // after the field is replaced.
        activatorStop();
        String ssid = call.argument("ssid");
        String password = call.argument("password");
        // 0 is used when the caller leaves out timeOut, and it is passed to the builder as is.
        Integer timeOut = 0;
        if (call.hasArgument("timeOut")) {
            timeOut = call.argument("timeOut");
        }
        String token = call.argument("token");
        String activatorModel = call.argument("ActivatorModelEnum");
        // Only the exact string "TY_EZ" builds a multi activator. Any other value, including a
        // missing argument, falls through to AP mode through newActivator.
        if ("TY_EZ".equals(activatorModel)) {
            mTuyaActivator = TuyaHomeSdk.getActivatorInstance().newMultiActivator(new ActivatorBuilder()
                    .setSsid(ssid)
                    .setContext(context)
                    .setPassword(password)
                    .setActivatorModel(ActivatorModelEnum.TY_EZ)
                    .setTimeOut(timeOut)
                    .setToken(token)
                    .setListener(getActivatorListener(call)));
        } else {
            mTuyaActivator = TuyaHomeSdk.getActivatorInstance().newActivator(new ActivatorBuilder()
                    .setSsid(ssid)
                    .setContext(context)
                    .setPassword(password)
                    .setActivatorModel(ActivatorModelEnum.TY_AP)
                    .setTimeOut(timeOut)
                    .setToken(token)
                    .setListener(getActivatorListener(call)));
        }
    }

    /**
     * 初始化网关配网
     */
    private void initGwActivator(MethodCall call) {
        // Unlike Wi-Fi provisioning, the gateway builder takes no SSID or password, only the
        // context, timeout, token and listener.
        activatorStop();
        Integer timeOut = 0;
        if (call.hasArgument("timeOut")) {
            timeOut = call.argument("timeOut");
        }
        String token = call.argument("token");
        mTuyaActivator = TuyaHomeSdk.getActivatorInstance().newGwActivator(new TuyaGwActivatorBuilder()
                .setContext(context)
                .setTimeOut(timeOut)
                .setToken(token)
                .setListener(getActivatorListener(call)));
    }

    /**
     * 初始化子设备配网
     */
    private void initGwSubDevActivator(MethodCall call) {
        activatorStop();
        // The default here is 100, not the 0 the other two init methods use when timeOut is
        // absent.
        Integer timeOut = 100;
        if (call.hasArgument("timeOut")) {
            timeOut = call.argument("timeOut");
        }
        // Read from the "deviceId" argument and passed to the builder's setDevId; no token is
        // needed in this mode.
        String devId = call.argument("deviceId");
        mTuyaActivator = TuyaHomeSdk.getActivatorInstance().newGwSubDevActivator(new TuyaGwSubDevActivatorBuilder()
                .setDevId(devId)
                .setTimeOut(timeOut)
                .setListener(getActivatorListener(call)));
    }

    /**
     * 配网监听，结果以调用方法名加后缀回传
     */
    private ITuyaSmartActivatorListener getActivatorListener(MethodCall call) {
        // The listener keeps the original call, so callback names depend on which Dart method set
        // it up. For example, startGwActivator produces "startGwActivatorActiveSuccess", while
        // initGwActivator followed by activatorStart produces "initGwActivatorActiveSuccess".
        return new ITuyaSmartActivatorListener() {

            @Override
            public void onError(String errorCode, String errorMsg) {
                Map map = new HashMap();
                map.put("code", errorCode);
                map.put("error", errorMsg);
                methodChannel.invokeMethod(call.method + "Error", map);
            }

            @Override
            public void onActiveSuccess(DeviceBean deviceBean) {
                Map map = new HashMap();
                map.put("iconUrl", deviceBean.iconUrl);
                map.put("isOnline", deviceBean.getIsOnline());
                map.put("name", deviceBean.name);
                map.put("schema", deviceBean.schema);
                map.put("productId", deviceBean.productId);
                map.put("supportGroup", deviceBean.supportGroup);
                // The time field is sent as a double, so Dart reads it as a double and not as an
                // int.
                map.put("time", (double) deviceBean.time);
                map.put("pv", deviceBean.pv);
                map.put("bv", deviceBean.bv);
                Map schemaMap = new HashMap();
                // A null schemaMap is sent as an empty map, and null entries are left out. The key
                // is reused as the entry key, and only the listed fields of each SchemaBean are
                // copied.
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
                // The whole device description goes out in one call; the fields match
                // getDeviceBean in the device handler.
                methodChannel.invokeMethod(call.method + "ActiveSuccess", map);
            }

            @Override
            public void onStep(String step, Object data) {
                Map map = new HashMap();
                map.put("step", step);
                map.put("info", data);
                // The step data is forwarded untouched, so it must be a type the channel's
                // standard codec can encode; if it is not, invokeMethod throws.
                methodChannel.invokeMethod(call.method + "StepSuccess", map);
            }
        };
    }


    /**
     * 开始配网
     */
    private void activatorStart() {
        // Does nothing when no activator is held, such as before any init or after a stop.
        if (mTuyaActivator != null) {
            mTuyaActivator.start();
        }
    }

    /**
     * 停止配网
     */
    private void activatorStop() {
        if (mTuyaActivator != null) {
            // Stop comes before destroy, and destroy clears the field, so a second stop call does
            // nothing.
            mTuyaActivator.stop();
            activatorDestroy();
        }
    }

    /**
     * 销毁配网实例
     */
    private void activatorDestroy() {
        if (mTuyaActivator != null) {
            mTuyaActivator.onDestroy();
            // Clearing the field makes later start and stop calls no-ops until the next init.
            mTuyaActivator = null;
        }
    }

    /**
     * 开始配网
     */
    private void startMultiActivator(MethodCall call) {
        // The init step already stops any running activator, so a repeated start replaces the old
        // one instead of running two.
        initMultiActivator(call);
        activatorStart();
    }

    /**
     * 开始网关配网
     */
    private void startGwActivator(MethodCall call) {
        initGwActivator(call);
        activatorStart();
    }

    /**
     * 开始子设备配网
     */
    private void startGwSubDevActivator(MethodCall call) {
        initGwSubDevActivator(call);
        activatorStart();
    }
}
