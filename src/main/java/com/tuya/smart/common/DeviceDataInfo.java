/*
 * Carries a device id, a fastjson object of data and an Integer timestamp. The id and timestamp
 * are final, and the data field has no setter, so the constructor sets all three.
 */
package com.tuya.smart.common;

import com.alibaba.fastjson.JSONObject;

public class DeviceDataInfo {

    private final String devId;
    private JSONObject data;
    /**
     * Boxed Integer, so null can be passed and is returned as is.
     */
    private final Integer timestamp;

    public DeviceDataInfo(String devId, JSONObject data, Integer timestamp) {
        this.devId = devId;
        this.data = data;
        this.timestamp = timestamp;
    }

    public JSONObject getData() {
        return data;
    }

    public String getDevId() {
        return devId;
    }

    public Integer getTimestamp() {
        return timestamp;
    }
}
