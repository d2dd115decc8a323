/*
 * Turns a BLE dp report into checked values and keeps a merged copy holding the latest dp of each
 * id. Unless the product has wifi and is online through the cloud or locally, it uploads the
 * values and posts them to the handler as message 300. setDeviceIds must run first, because
 * updateDpStatus returns early while virtualDevId is empty; the same call prepares the retry cache
 * that uploadCache flushes. Reports the server rejects are handed to that cache with their time.
 */
package com.tuya.smart.common;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tuya.sdk.ble.core.bean.BLEDpBean;
import com.tuya.sdk.ble.core.bean.BLEDpResponseBean;
import com.tuya.sdk.ble.core.business.ModuleBusiness;
import com.tuya.smart.android.common.utils.Base64;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BleDpsCache {
    private static final String TAG = "tyble_DpsCache";
    private Handler mHandler;

    /**
     * Merged state across all reports, one entry per dp id; it is created with type 4 on the first
     * accepted dp and returned as is by getAllDpResponse.
     */
    private BLEDpResponseBean allDpResponse = null;

    private DeviceBean deviceBean;

    private DeviceApiBusiness reportService = new DeviceApiBusiness();

    private DeviceDataCache dataCache = new DeviceDataCache();

    private String virtualDevId;
    private String devId;

    /**
     * Counts updateDpStatus calls since the last resetUpdateCount, including calls that return
     * early; it is only written into the status log.
     */
    private AtomicInteger updateCount = new AtomicInteger(0);

    public BleDpsCache(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public void setDeviceIds(String devId, String virtualDevId) {
        this.virtualDevId = virtualDevId;
        this.devId = devId;
        // This bean is fetched again on every updateDpStatus call, so the value stored here is
        // replaced there.
        this.deviceBean = ModuleBusiness.INSTANCE.getDeviceBean(virtualDevId);
        dataCache.init(virtualDevId, devId);
    }

    public void resetUpdateCount() {
        updateCount.set(0);
    }

    private void incrementUpdateCount() {
        updateCount.incrementAndGet();
    }

    public void updateDpStatus(int dpsTime, BLEDpResponseBean dpResponseBean) {
        // Counted before any check, so null reports and reports for an unknown device still raise
        // the count.
        incrementUpdateCount();

        if (dpResponseBean == null) {
            L.e(TAG, "updateDpStatus: dpResponseBean is null");
            logStatus("updateDpStatus: dpResponseBean is null");
            return;
        }

        if (TextUtils.isEmpty(virtualDevId)) {
            L.e(TAG, "updateDpStatus: getVirtualDevId is null");
            logStatus("updateDpStatus: getVirtualDevId is null");
            return;
        }

        // Fetched again on each call so the schema map and the online flags used below are
        // current.
        deviceBean = ModuleBusiness.INSTANCE.getDeviceBean(virtualDevId);

        if (deviceBean == null) {
            L.e(TAG, "updateDpStatus: deviceBean get is null");
            logStatus("updateDpStatus: deviceBean get is null");
            return;
        }

        Map<String, SchemaBean> schemaBeanMap = deviceBean.getSchemaMap();

        Map<String, Object> dpsMap = new HashMap<>();
        Map<String, Object> rawDpsMap = new HashMap<>();

        for (BLEDpBean dpBean : dpResponseBean.getDpList()) {
            L.d(TAG, "updateDpStatus " + dpBean);

            // A dp with no schema entry is dropped entirely: it is neither merged into
            // allDpResponse nor uploaded.
            SchemaBean schema = schemaBeanMap.get(String.valueOf(dpBean.getId()));
            if (schema == null) {
                continue;
            }

            // Type 4 values need the schema to be resolved; every other type is read without it.
            Object dpValue = dpBean.getType() == 4
                    ? dpBean.getDpValueEnum(schema) : dpBean.getDpValueExceptEnum();
            boolean checkResult = DpValidator.validateDp(schema, String.valueOf(dpBean.getId()), dpValue);
            L.e(TAG, "updateDpStatus: checkResult " + checkResult);
            if (!checkResult) {
                logStatus("updateDpStatus: checkResult is false, dpValue is illegal dpValue = [" + dpValue + "]");
                // An invalid dp is skipped; the valid ones of the report still go on.
                continue;
            }

            // A null value stays out of both maps but is still merged into allDpResponse below.
            if (dpValue != null) {
                dpsMap.put(String.valueOf(dpBean.getId()), dpValue);
                rawDpsMap.put(String.valueOf(dpBean.getId()), dpValue);
            }
            // Removing and then adding keeps one entry per id and moves the updated dp to the end
            // of the list, so the list order follows the most recent update.
            if (allDpResponse != null) {
                BLEDpBean existedDP = null;
                for (BLEDpBean existedDPLoop : allDpResponse.getDpList()) {
                    if (existedDPLoop.getId() == dpBean.getId()) {
                        existedDP = existedDPLoop;
                        break;
                    }
                }

                if (existedDP != null) {
                    allDpResponse.getDpList().remove(existedDP);
                    allDpResponse.getDpList().add(dpBean);
                } else {
                    allDpResponse.getDpList().add(dpBean);
                }
            } else {
                allDpResponse = new BLEDpResponseBean();
                allDpResponse.setType(4);
                allDpResponse.getDpList().add(dpBean);
            }

            // For type 0, rawDpsMap gets the Base64 text of the bytes in place of the value put
            // above, while dpsMap keeps the value that goes to the handler and the device bean.
            if (dpBean.getType() == 0) {
                rawDpsMap.put(String.valueOf(dpBean.getId()), ByteStringUtils.bytesToUtf8String(Base64.encodeBase64(dpBean.getData())));
            }
        }

        // Keys are dp ids as strings, for example {"1":true,"2":25}.
        String jsonString = new JSONObject(dpsMap).toString();

        if (allDpResponse != null) {
            L.i(TAG, "mAllDpBLEDpResponseBean:" + allDpResponse);
        }
        L.d(TAG, "jsonString:" + jsonString);

        logStatus("[dps]dpsTime = " + dpsTime + ",jsonString:" + jsonString + ",count = " + updateCount.get());
        // When this is true, the merged state is already updated, but nothing is uploaded and no
        // message is posted.
        if (deviceBean.getProductBean().hasWifi() &&
                (deviceBean.isCloudOnline() || deviceBean.getIsLocalOnline())) {
            L.i(TAG, " no upload ble dps:  isCloudOnline = "
                    + deviceBean.isCloudOnline() + "， localOnline = "
                    + deviceBean.getIsLocalOnline());
            return;
        }
        // "{}" means that no dp in the report passed the schema and validation checks.
        if (!TextUtils.isEmpty(jsonString) && !TextUtils.equals(jsonString, "{}")) {
            uploadToServer(virtualDevId, dpsTime, jsonString, new JSONObject(rawDpsMap).toString());
            // Message 300 carries a Result wrapping the JSON of the decoded values.
            Message message = mHandler.obtainMessage(300);
            message.obj = new Result(jsonString);
            mHandler.sendMessage(message);
        } else {
            L.e(TAG, "updateDpStatus: dps is null ****************************");
        }
    }

    /**
     * Reports the raw JSON to the server first, then writes the decoded values into the device
     * bean's dps map. The loop stops at the first key that is missing or differs from the old map
     * and puts every new value in at once; if every key already matches, the map is left
     * unchanged.
     */
    private void uploadToServer(String virtualDevId, int dpsTime, String jsonString, String rawDPs) {
        L.d(TAG, "uploadToServer onDpUpdate " + jsonString + " mDevId  = " + virtualDevId);
        MeshLogUploader.logDps(virtualDevId, jsonString, false);

        // Parsed into a LinkedHashMap so the keys are checked in their JSON order.
        Map<String, Object> dps = JSONObject.parseObject(jsonString, new TypeReference<LinkedHashMap<String, Object>>() {
        });

        reportToServer(dpsTime, rawDPs);

        if (deviceBean != null) {
            Map<String, Object> oldDps = deviceBean.getDps();

            for (Map.Entry<String, Object> entry : dps.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                L.d(TAG, "oldDps:" + oldDps.get(key));

                if (oldDps.get(key) == null || (oldDps.get(key) != null &&
                        !value.equals(oldDps.get(key)))) {
                    oldDps.putAll(dps);
                    return;
                }
            }
        }
    }

    /**
     * Flushes only when setDeviceIds has given the cache a dev id; before that, the call does
     * nothing.
     */
    public void uploadCache() {
        L.e(TAG, "uploadCache: dataCache.devId = " + dataCache.getDevId());
        if (!TextUtils.isEmpty(dataCache.getDevId())) {
            dataCache.flush();
        }
    }

    public BLEDpResponseBean getAllDpResponse() {
        return allDpResponse;
    }

    /**
     * Reports under virtualDevId. On failure, the same time and raw JSON go to the retry cache.
     * Success is only logged.
     */
    private void reportToServer(final int dpsTime, final String jsonString) {
        reportService.reportDps(virtualDevId, jsonString, dpsTime, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean data, String error) {
                L.d(TAG, "bleDeviceDpReport  onFailure:" + bizResponse.getErrorCode() + "  " + bizResponse.getErrorMsg());
                logStatus("[dps]upload to server:error = " + bizResponse.getErrorMsg());
                dataCache.cacheForRetry(dpsTime, jsonString);
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean data, String error) {
                L.d(TAG, "bleDeviceDpReport  onSuccess " + data);

                logStatus("[dps]upload to server:" + data);
            }
        });
    }

    /**
     * Log lines are keyed by devId, not by the virtual id.
     */
    private void logStatus(String log) {
        BleLogger.INSTANCE.log(devId, log);
    }

}
