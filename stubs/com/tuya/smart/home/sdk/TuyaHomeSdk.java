// Stand-in for the smart-home SDK's facade: every API it hands out works on the stand-in cloud.
package com.tuya.smart.home.sdk;

import com.tuya.smart.android.network.StandInCloud;
import com.tuya.smart.sdk.api.INeedLoginListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.ITuyaGateway;
import com.tuya.smart.sdk.api.ITuyaMessage;
import com.tuya.smart.sdk.api.ITuyaPush;
import com.tuya.smart.sdk.api.ITuyaUser;

public final class TuyaHomeSdk {
    private static final ITuyaUser USER = new UserApi();
    private static final ActivatorApi ACTIVATOR = new ActivatorApi();
    private static final DataApi DATA = new DataApi();
    private static final RequestApi REQUEST = new RequestApi();
    private static final ITuyaMessage MESSAGE = new MessageApi();
    private static final ITuyaPush PUSH = new PushApi();

    private TuyaHomeSdk() {
    }

    public static ITuyaUser getUserInstance() {
        return USER;
    }

    public static void setOnNeedLoginListener(INeedLoginListener listener) {
        StandInCloud.get().setNeedLoginListener(listener);
    }

    public static HomeApi newHomeInstance(long homeId) {
        return new HomeApi(homeId);
    }

    public static ActivatorApi getActivatorInstance() {
        return ACTIVATOR;
    }

    public static ITuyaDevice newDeviceInstance(String devId) {
        return new DeviceApi(devId);
    }

    public static ITuyaGateway newGatewayInstance(String devId) {
        return new GatewayApi(devId);
    }

    public static DataApi getDataInstance() {
        return DATA;
    }

    public static RequestApi getRequestInstance() {
        return REQUEST;
    }

    public static ITuyaMessage getMessageInstance() {
        return MESSAGE;
    }

    public static ITuyaPush getPushInstance() {
        return PUSH;
    }
}
