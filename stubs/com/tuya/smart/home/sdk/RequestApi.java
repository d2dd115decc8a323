// Stand-in for the smart-home SDK: requests to the stand-in cloud by API name.
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.network.StandInCloud;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

import java.util.Map;

public class RequestApi {

    public <T> void requestWithApiName(String apiName, String version, Map<String, Object> postData, Class<T> type, ITuyaDataCallback<T> callback) {
        request(apiName, version, postData, type, callback, true);
    }

    public <T> void requestWithApiNameWithoutSession(String apiName, String version, Map<String, Object> postData, Class<T> type, ITuyaDataCallback<T> callback) {
        request(apiName, version, postData, type, callback, false);
    }

    private static <T> void request(String apiName, String version, Map<String, Object> postData, Class<T> type, ITuyaDataCallback<T> callback, boolean withSession) {
        StandInCloud.answer(() -> {
            String json = JSON.toJSONString(StandInCloud.get().request(apiName, version, postData, withSession));
            return type == String.class ? type.cast(json) : JSON.parseObject(json, type);
        }, callback::onSuccess, callback::onError);
    }
}
