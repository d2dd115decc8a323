/*
 * Builds one log record per call for a mesh device and posts it through the temporary-command
 * service that ServiceLocator returns; when no service is registered, every call does nothing.
 * Each public log method fills a MeshLogUploadDataBean with a numeric type, the device id and
 * details, then hands it to upload, which wraps it as {"data": [bean]}. The service calls back
 * into mergeResponse, which folds the data lists of several request maps into one. sendReport is
 * separate and passes its params straight to updateDps.
 */
package com.tuya.smart.common;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tuya.sdk.blescan.utils.BluetoothUtils;
import com.tuya.smart.android.blemesh.bean.MeshLogUploadDataBean;
import com.tuya.smart.sdk.api.ITemporaryCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MeshLogUploader {

    public static void sendReport(String devId, Map<String, Object> params) {
        TemporaryCommandApi service = ServiceLocator.getService(TemporaryCommandApi.class);
        if (null != service) {
            service.updateDps(devId, params);
        }
    }

    public static void logDevice(String devId) {
        MeshLogUploadDataBean temporaryDataBean = new MeshLogUploadDataBean();
        temporaryDataBean.setType(1);
        temporaryDataBean.setDevId(devId);
        upload(temporaryDataBean);
    }

    /**
     * Type 4. The failure text appends err as given, so a null err yields "delete
     * failure,error:null".
     */
    public static void logDeleteResult(String devId, boolean isSuccess,String err) {
        MeshLogUploadDataBean temporaryDataBean = new MeshLogUploadDataBean();
        temporaryDataBean.setType(4);
        temporaryDataBean.setDevId(devId);
        if (isSuccess) {
            temporaryDataBean.setDes("delete success");
        } else {
            temporaryDataBean.setDes("delete failure,error:"+err);
        }
        upload(temporaryDataBean);
    }

    /**
     * Type 2 records an open state. Type 3 records the other case and adds the adapter's state at
     * logging time as BluetoothUtils reports it, so the record holds both the caller's flag and
     * the adapter's state.
     */
    public static void logBluetoothState(String devId, boolean isBluetoothOpen) {
        MeshLogUploadDataBean temporaryDataBean = new MeshLogUploadDataBean();
        if (isBluetoothOpen) {
            temporaryDataBean.setType(2);
        } else {
            temporaryDataBean.setType(3);
            if (BluetoothUtils.isBluetoothEnabled()) {
                temporaryDataBean.setDes("bluetooth open");
            } else {
                temporaryDataBean.setDes("bluetooth close");
            }
        }
        temporaryDataBean.setDevId(devId);
        upload(temporaryDataBean);
    }

    public static void logDps(String devId, String dps,boolean isReport) {
        // Parsing into a LinkedHashMap keeps the keys in their JSON order. A null or empty result
        // logs nothing.
        LinkedHashMap<String, Object> dpsMap = JSONObject.parseObject(dps, new TypeReference<LinkedHashMap<String, Object>>() {
        });
        if (dpsMap == null || dpsMap.isEmpty()) {
            return;
        }
        MeshLogUploadDataBean temporaryDataBean = new MeshLogUploadDataBean();
        //app 的dp状态log
        if(isReport){
            temporaryDataBean.setType(5);
        }else {
            //app 下发的dp状态log
            temporaryDataBean.setType(6);
        }
        temporaryDataBean.setDevId(devId);
        temporaryDataBean.setDps(dpsMap);
        upload(temporaryDataBean);
    }

    /**
     * Only this one bean goes into the list. The same constant string is passed both as the group
     * id and as the second id argument.
     */
    private static void upload(MeshLogUploadDataBean temporaryDataBean) {
        List<Object> list = new ArrayList<>();
        list.add(temporaryDataBean);
        Map<String, Object> temporaryRequestBean = new HashMap<>();
        temporaryRequestBean.put("data", list);
        String groupId = "c0430632c2629824f8f6f5ed7db11287";
        TemporaryCommandApi service = ServiceLocator.getService(TemporaryCommandApi.class);
        if (null != service) {
            service.requestTemporaryDataWithOption(groupId, "c0430632c2629824f8f6f5ed7db11287", temporaryRequestBean, 10, new ITemporaryCallBack() {
                @Override
                public List<Map<String, Object>> onHandler(String tag, String ownerId, List<Map<String, Object>> temporaryDataBeanList) {
                    return mergeResponse(temporaryDataBeanList);
                }
            });
        }

    }

    /**
     * Concatenates the "data" lists of all maps, so inputs with 2 and 1 entries give [{"data": [3
     * entries]}]. A map without "data" adds nothing. A map whose "data" is not a List throws
     * ClassCastException, which is caught and printed so the remaining maps still merge. Returns
     * null when nothing was collected.
     */
    private static List<Map<String, Object>> mergeResponse(List<Map<String, Object>> results) {
        List<Map> totalData = new ArrayList<>();
        for (Map<String, Object> map : results
        ) {
            try {
                List<Map> data = (List<Map>) map.get("data");
                if (null != data) {
                    totalData.addAll(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!totalData.isEmpty()) {
            Map m = new HashMap();
            m.put("data", totalData);
            List<Map<String, Object>> totalList = new ArrayList<>();
            totalList.add(m);
            return totalList;
        }
        return null;

    }
}
