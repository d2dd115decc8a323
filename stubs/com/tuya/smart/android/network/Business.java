// Stand-in for the smart-home SDK's network client: requests go to the stand-in cloud by API name
// and the answer comes back on the main thread, as from the network.
package com.tuya.smart.android.network;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.base.ApiParams;
import com.tuya.smart.android.network.http.BusinessResponse;

import java.util.HashMap;
import java.util.Map;

public abstract class Business {

    public interface ResultListener<T> {
        void onFailure(BusinessResponse response, T result, String apiName);

        void onSuccess(BusinessResponse response, T result, String apiName);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public <T> void asyncRequest(ApiParams params, Class<T> type, ResultListener<T> listener) {
        asyncRequest(params, type, null, listener);
    }

    /** With a field name, the result is that field of the cloud's JSON object. */
    public <T> void asyncRequest(ApiParams params, Class<T> type, String field, ResultListener<T> listener) {
        Map<String, Object> postData = new HashMap<>(params.getPostData());
        if (params.getGid() != 0) {
            postData.put("gid", params.getGid());
        }
        BusinessResponse response;
        T result = null;
        try {
            Object answer = StandInCloud.get().request(params.getApiName(), params.getApiVersion(), postData, params.isSessionRequire());
            if (field != null) {
                answer = answer instanceof JSONObject ? ((JSONObject) answer).get(field) : answer;
            }
            String json = JSON.toJSONString(answer);
            result = JSON.parseObject(json, type);
            response = new BusinessResponse(true, json, null, null);
        } catch (StandInCloud.CloudError e) {
            response = new BusinessResponse(false, null, e.code, e.getMessage());
        }
        BusinessResponse answered = response;
        T value = result;
        handler.post(() -> {
            if (answered.isSuccess()) {
                listener.onSuccess(answered, value, params.getApiName());
            } else {
                listener.onFailure(answered, value, params.getApiName());
            }
        });
    }

    /** Pending answers are dropped. */
    public void cancelAll() {
        handler.removeCallbacksAndMessages(null);
    }
}
