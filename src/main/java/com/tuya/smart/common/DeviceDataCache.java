package com.tuya.smart.common;

import com.alibaba.fastjson.JSON;
import com.tuya.sdk.ble.core.bean.DataParseBean;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dp reports and data-channel records of a device that did not reach the cloud, kept per device
 * id so that a later session can send them again.
 */
public class DeviceDataCache {
    private static final String TAG = "DeviceDataCache";
    /**
     * Static, so kept reports outlive this object and a later instance with the same devId sends
     * them. Each entry is {dpsTime, dps} or {batch}.
     */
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
        // init must come first: with a null devId, ConcurrentHashMap throws.
        PENDING.computeIfAbsent(devId, id -> new ArrayList<>()).add(new Object[]{dpsTime, dps});
    }

    /** Keeps data-channel records whose batch upload failed, to send again. */
    public void cacheBatch(List<DataParseBean.BatchDps> batch) {
        PENDING.computeIfAbsent(devId, id -> new ArrayList<>()).add(new Object[]{batch});
    }

    /** Sends every kept report and batch again; one that fails is kept once more. */
    public void flush() {
        // The list is taken out before sending, so a report that fails again goes into a new list
        // and waits for the next flush instead of looping here.
        List<Object[]> reports = PENDING.remove(devId);
        if (reports == null) {
            return;
        }
        for (Object[] report : reports) {
            // A one-element entry is a batch; a two-element entry is a single report.
            if (report.length == 1) {
                List<DataParseBean.BatchDps> batch = (List<DataParseBean.BatchDps>) report[0];
                reportService.batchReportDps(devId, devId, JSON.toJSONString(batch), new Business.ResultListener<Boolean>() {
                    @Override
                    public void onFailure(BusinessResponse response, Boolean result, String apiName) {
                        // A failed batch is kept again for the next flush.
                        cacheBatch(batch);
                    }

                    @Override
                    public void onSuccess(BusinessResponse response, Boolean result, String apiName) {
                        L.d(TAG, "cached records of " + address + " sent");
                    }
                });
                continue;
            }
            int dpsTime = (Integer) report[0];
            String dps = (String) report[1];
            reportService.reportDps(devId, dps, dpsTime, new Business.ResultListener<Boolean>() {
                @Override
                public void onFailure(BusinessResponse response, Boolean result, String apiName) {
                    L.e(TAG, "report of " + address + " failed again: " + response.getErrorMsg());
                    // A report that fails is kept again, with its original dp time.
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
