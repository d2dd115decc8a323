package com.tuya.smart.tuya_plugin.handler;

import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Exposes home detail lookups to Flutter. Results arrive as separate channel calls named
 * getHomeDetailSuccess or getHomeDetailError, never through Result.
 */
public class TuyaHomeHandler implements MethodChannel.MethodCallHandler {

    private MethodChannel methodChannel;

    public TuyaHomeHandler(MethodChannel methodChannel) {
        this.methodChannel = methodChannel;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getHomeDetail")) {
            getHomeDetail(call);
        } else {
            result.notImplemented();
        }
    }

    private void getHomeDetail(MethodCall call) {
        // Unboxing into int throws a NullPointerException if "homeId" is missing or null.
        int homeId = call.argument("homeId");
        TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                Map<String, Object> result = new HashMap<>();
                result.put("name", bean.getName());
                result.put("background", bean.getBackground());
                result.put("geoName", bean.getGeoName());
                result.put("inviteName", bean.getInviteName());
                result.put("homeId", bean.getHomeId());
                result.put("lat", bean.getLat());
                result.put("lon", bean.getLon());
                result.put("admin", bean.isAdmin());

                // Each device is flattened with the same keys as TuyaGatewayHandler.getSubDevList,
                // so one Dart parser can read both.
                List<Object> deviceList = new ArrayList<Object>();
                List<DeviceBean> list = bean.getDeviceList();
                // A home with no devices yields an empty "deviceList"; a null list from
                // getDeviceList would throw here.
                for (DeviceBean obj : list) {
                    Map<String, Object> deviceMap = new HashMap<>();
                    deviceMap.put("iconUrl", obj.iconUrl);
                    deviceMap.put("isOnline", obj.getIsOnline());
                    deviceMap.put("name", obj.name);
                    deviceMap.put("schema", obj.schema);
                    deviceMap.put("productId", obj.productId);
                    deviceMap.put("supportGroup", obj.supportGroup);
                    // The value is boxed as Double, so Dart receives a double for "time".
                    deviceMap.put("time", Double.valueOf(obj.time));
                    deviceMap.put("pv", obj.pv);
                    deviceMap.put("bv", obj.bv);
                    Map<String, Object> observerResult = new HashMap<>();
                    // An empty "schemaMap" is still sent when the bean has none.
                    if (obj.schemaMap != null) {
                        Set<String> deviceSet = obj.schemaMap.keySet();
                        for (String key : deviceSet) {
                            Map<String, Object> obResult = new HashMap<>();
                            SchemaBean o = obj.schemaMap.get(key);
                            if (o != null) {
                                obResult.put("code", o.code);
                                obResult.put("id", o.id);
                                obResult.put("iconname", o.iconname);
                                obResult.put("mode", o.mode);
                                obResult.put("passive", o.passive);
                                obResult.put("property", o.property);
                                obResult.put("schemaType", o.schemaType);
                                obResult.put("type", o.type);
                                obResult.put("name", o.name);
                                observerResult.put(key, obResult);
                            }
                        }
                    }
                    deviceMap.put("schemaMap", observerResult);
                    deviceMap.put("dps", obj.dps);
                    deviceMap.put("isShare", obj.isShare);
                    deviceMap.put("virtual", obj.virtual);
                    deviceMap.put("lon", obj.lon);
                    deviceMap.put("lat", obj.lat);
                    deviceMap.put("isLocalOnline", obj.getIsLocalOnline());
                    deviceMap.put("nodeId", obj.getNodeId());
                    deviceMap.put("timezoneId", obj.getTimezoneId());
                    deviceMap.put("category", obj.getCategory());
                    deviceMap.put("meshId", obj.getMeshId());
                    deviceMap.put("devId", obj.devId);
                    deviceMap.put("isZigBeeWifi", obj.isZigBeeWifi());
                    deviceMap.put("hasZigBee", obj.hasZigBee());
                    deviceList.add(deviceMap);
                }
                result.put("deviceList", deviceList);

                methodChannel.invokeMethod("getHomeDetailSuccess", result);
            }

            @Override
            public void onError(String code, String error) {
                Map<String, String> result = new HashMap<>();
                result.put("code", code);
                result.put("error", error);
                methodChannel.invokeMethod("getHomeDetailError", result);
            }
        });
    }


}
