package com.tuya.smart.common;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dp reports of a device that did not reach the cloud, kept per device id so that a later
 * session can send them again.
 */
public class DeviceDataCache {
    private static final String TAG = "DeviceDataCache";
    private static final Map<String, List<Object[]>> PENDING = new ConcurrentHashMap<>();

    private final DeviceApiBusiness reportService = new DeviceApiBusiness();
    private String devId;
    private String address;

    /** The cloud device id and the device's address. */
    public void init(String devId, String address) {
        this.devId = devId;
        this.address = address;
    }

    public String getDevId() {
        return devId;
    }

    /** Keeps a report, with its dp time, to send again. */
    public void cacheForRetry(int dpsTime, String dps) {
        PENDING.computeIfAbsent(devId, id -> new ArrayList<>()).add(new Object[]{dpsTime, dps});
    }

    /** Sends every kept report again; one that fails is kept once more. */
    public void flush() {
        List<Object[]> reports = PENDING.remove(devId);
        if (reports == null) {
            return;
        }
        for (Object[] report : reports) {
            int dpsTime = (Integer) report[0];
            String dps = (String) report[1];
            reportService.reportDps(devId, dps, dpsTime, new Business.ResultListener<Boolean>() {
                @Override
                public void onFailure(BusinessResponse response, Boolean result, String apiName) {
                    L.e(TAG, "report of " + address + " failed again: " + response.getErrorMsg());
                    cacheForRetry(dpsTime, dps);
                }

                @Override
                public void onSuccess(BusinessResponse response, Boolean result, String apiName) {
                    L.d(TAG, "cached report of " + address + " sent");
                }
            });
        }
    }
}
