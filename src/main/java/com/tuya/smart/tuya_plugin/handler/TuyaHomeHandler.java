/*
 * Answers getHomeDetail over the Flutter channel. It builds a home SDK instance for the requested
 * id and asks for the home's detail. On success it flattens the HomeBean and each of its devices
 * into nested maps of plain values and sends them back as getHomeDetailSuccess. On failure it
 * sends getHomeDetailError with code and error. The MethodChannel.Result only rejects unknown
 * method names; the answer arrives as a separate call on the same channel.
 */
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

public class TuyaHomeHandler implements MethodChannel.MethodCallHandler {

    /**
     * Channel used to send the Success or Error call back to Dart once the SDK answers.
     */
    private MethodChannel methodChannel;

    public TuyaHomeHandler(MethodChannel methodChannel) {
        this.methodChannel = methodChannel;
    }

    /**
     * getHomeDetail is the only name handled here. It returns without replying through result, and
     * every other name gets notImplemented.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getHomeDetail")) {
            getHomeDetail(call);
        } else {
            result.notImplemented();
        }
    }

    private void getHomeDetail(MethodCall call) {
        // The argument is unboxed straight into an int, so a missing homeId throws
        // NullPointerException before the SDK is reached. An id too large for 32 bits arrives from
        // the standard codec as a Long and fails the cast.
        int homeId = call.argument("homeId");
        // A fresh home instance is created for each request, and nothing is kept between calls.
        TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                // Home-level fields sit at the top of the map, and the devices go under deviceList
                // beside them.
                Map<String, Object> result = new HashMap<>();
                result.put("name", bean.getName());
                result.put("background", bean.getBackground());
                result.put("geoName", bean.getGeoName());
                result.put("inviteName", bean.getInviteName());
                result.put("homeId", bean.getHomeId());
                result.put("lat", bean.getLat());
                result.put("lon", bean.getLon());
                result.put("admin", bean.isAdmin());

                List<Object> deviceList = new ArrayList<Object>();
                List<DeviceBean> list = bean.getDeviceList();
                // Each device becomes one map in deviceList, in the order the SDK lists them.
                for (DeviceBean device : list) {
                    Map<String, Object> deviceMap = new HashMap<>();
                    deviceMap.put("iconUrl", device.iconUrl);
                    deviceMap.put("isOnline", device.getIsOnline());
                    deviceMap.put("name", device.name);
                    deviceMap.put("schema", device.schema);
                    deviceMap.put("productId", device.productId);
                    deviceMap.put("supportGroup", device.supportGroup);
                    // time is sent boxed as a Double.
                    deviceMap.put("time", Double.valueOf(device.time));
                    deviceMap.put("pv", device.pv);
                    deviceMap.put("bv", device.bv);
                    // schemaMap is put even when empty, and keys whose SchemaBean is null are left
                    // out. The device map has the same keys as the one TuyaGatewayHandler builds
                    // for sub-devices.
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
                    deviceMap.put("schemaMap", schemaMap);
                    deviceMap.put("dps", device.dps);
                    deviceMap.put("isShare", device.isShare);
                    deviceMap.put("virtual", device.virtual);
                    deviceMap.put("lon", device.lon);
                    deviceMap.put("lat", device.lat);
                    deviceMap.put("isLocalOnline", device.getIsLocalOnline());
                    deviceMap.put("nodeId", device.getNodeId());
                    deviceMap.put("timezoneId", device.getTimezoneId());
                    deviceMap.put("category", device.getCategory());
                    deviceMap.put("meshId", device.getMeshId());
                    deviceMap.put("devId", device.devId);
                    deviceMap.put("isZigBeeWifi", device.isZigBeeWifi());
                    deviceMap.put("hasZigBee", device.hasZigBee());
                    deviceList.add(deviceMap);
                }
                result.put("deviceList", deviceList);

                methodChannel.invokeMethod("getHomeDetailSuccess", result);
            }

            @Override
            public void onError(String code, String error) {
                // Only the SDK's code and error strings are forwarded; the homeId of the failed
                // request is not included.
                Map<String, String> result = new HashMap<>();
                result.put("code", code);
                result.put("error", error);
                methodChannel.invokeMethod("getHomeDetailError", result);
            }
        });
    }


}
