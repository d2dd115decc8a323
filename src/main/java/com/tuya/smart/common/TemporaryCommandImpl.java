/*
 * Turns command and data calls into cloud posts that are sent and not waited on. event() builds an
 * event record and record() a grouped record, and each serialises its maps to JSON strings. post()
 * then copies those fields into ApiParams and sends the request without a session. The outcome
 * only reaches the log, so no caller hears of success or failure.
 */
package com.tuya.smart.common;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.base.ApiParams;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.sdk.api.ITemporaryCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends analytics events and diagnostic records to the cloud.
 */
class TemporaryCommandImpl extends Business implements TemporaryCommandApi {
    private static final String TAG = "TemporaryCommand";
    static final String EVENT_API = "app.event.report";
    static final String RECORD_API = "app.record.upload";

    private void post(String api, Map<String, Object> data) {
        ApiParams params = new ApiParams(api, "1.0");
        // With no session required, the requests go out even when no user is logged in.
        params.setSessionRequire(false);
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            params.putPostData(entry.getKey(), entry.getValue());
        }
        // The answer is read as a Boolean, but both outcomes only write the api name to the log,
        // with the error message on failure.
        asyncRequest(params, Boolean.class, new ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse response, Boolean result, String apiName) {
                L.e(TAG, apiName + " failed: " + response.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse response, Boolean result, String apiName) {
                L.d(TAG, apiName + " sent");
            }
        });
    }

    private void event(String eventId, String kind, Object session, Map<String, Object> tags, Map<String, Object> fields) {
        Map<String, Object> data = new HashMap<>();
        data.put("eventId", eventId);
        data.put("kind", kind);
        // String.valueOf turns a null session into the text "null" rather than leaving the field
        // out.
        data.put("session", String.valueOf(session));
        data.put("tags", JSON.toJSONString(tags));
        data.put("fields", JSON.toJSONString(fields));
        post(EVENT_API, data);
    }

    @Override
    public void sendCommand(Object payload, Map<String, Object> dps, Map<String, Object> data) {
        // sendCommand and sendCommandRaw differ only in kind, "report" or "raw", and pass null as
        // the event id; sendDeviceCommand puts the device id there instead.
        event(null, "report", payload, dps, data);
    }

    @Override
    public void sendDeviceCommand(String deviceId, Object payload, Map<String, Object> dps, Map<String, Object> data) {
        event(deviceId, "report", payload, dps, data);
    }

    @Override
    public void sendCommandRaw(Object payload, Map<String, Object> dps, Map<String, Object> data) {
        event(null, "raw", payload, dps, data);
    }

    private void record(String group, String owner, Object content) {
        Map<String, Object> data = new HashMap<>();
        data.put("group", group);
        data.put("owner", owner);
        data.put("content", JSON.toJSONString(content));
        post(RECORD_API, data);
    }

    @Override
    public void requestTemporaryData(String uri, String token, ITemporaryCallBack callback) {
        // Starts from a new, empty data map, so the recorded batch is one empty map unless the
        // callback returns something else.
        requestTemporaryDataWithOption(uri, token, new HashMap<>(), 1, callback);
    }

    /** The callback may merge the data into what it sends; without a result the data goes as it is. */
    @Override
    public void requestTemporaryDataWithOption(String uri, String token, Map<String, Object> data, int defaultValue, ITemporaryCallBack callback) {
        List<Map<String, Object>> batch = new ArrayList<>();
        batch.add(data);
        // The data is wrapped in a one-element list; with no callback, or a callback that returns
        // null, that list is recorded as it is, under uri as group and token as owner.
        List<Map<String, Object>> merged = callback == null ? null : callback.onHandler(uri, token, batch);
        record(uri, token, merged == null ? batch : merged);
    }

    @Override
    public void updateDps(String deviceId, Map<String, Object> dps) {
        // Both dps updates go to the same "dps" group with the device id as owner; the two maps
        // differ only in value type before JSON serialisation.
        record("dps", deviceId, dps);
    }

    @Override
    public void updateDpStrings(String deviceId, Map<String, String> dpStrings) {
        record("dps", deviceId, dpStrings);
    }
}
