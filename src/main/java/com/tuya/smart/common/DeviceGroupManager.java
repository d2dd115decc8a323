/*
 * Declares a store of devices and groups. Loads and syncs report their results through an
 * ITuyaDataCallback, while the getters answer directly by device id. The sync methods take raw
 * DeviceRespBean or GroupRespBean lists and hand back the matching bean lists through the
 * callback.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.interior.device.bean.DeviceRespBean;
import com.tuya.smart.interior.device.bean.GroupRespBean;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.List;
import java.util.Map;

public interface DeviceGroupManager {

    void clearAll();

    void loadGroup(Long groupId, ITuyaDataCallback<GroupBean> callback);

    void loadDevice(String devId, final ITuyaDataCallback<DeviceBean> callback);

    void setDeviceAlias(String devId, String alias);

    /**
     * Works like setDeviceAlias, but also takes a callback typed with DeviceBean to report the
     * result.
     */
    void setDeviceAliasAsync(String devId, String alias, ITuyaDataCallback<DeviceBean> callback);

    void syncDevices(final List<DeviceRespBean> deviceRespList, final ITuyaDataCallback<List<DeviceBean>> callback);

    boolean hasDevice(String devId);

    /**
     * Reads a single value for a device by its dp code and returns it as a plain Object.
     */
    Object getDeviceProperty(String devId, String dpCode);

    List<DeviceBean> getAllDevices();

    Map<String, SchemaBean> getSchemaMap(String devId);

    void loadHomeDevices(String homeId, ITuyaDataCallback<List<DeviceBean>> callback);

    void syncGroups(List<GroupRespBean> groupRespBeans, ITuyaDataCallback<List<GroupBean>> callback);

    Map<String, Object> getDeviceDps(String devId);

    Map<String, SchemaBean> getDeviceSchema(String devId);

    DeviceBean getDevice(String devId);

    void removeDevice(String devId);
}
