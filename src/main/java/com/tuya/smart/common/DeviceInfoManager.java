/*
 * Contract for holding device records: raw DeviceRespBean responses are added, updated or removed,
 * and DeviceBean views are built from them, optionally with a ProductBean, and looked up by id,
 * home or group.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.hardware.bean.HgwBean;
import com.tuya.smart.interior.device.bean.DeviceRespBean;
import com.tuya.smart.interior.device.bean.GwDevResp;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.ProductBean;

import java.util.List;
import java.util.Map;

public interface DeviceInfoManager {
    void addDevice(DeviceRespBean deviceBean);

    void updateDevice(DeviceRespBean deviceBean, Map<String, Object> data);

    void updateDeviceData(String deviceId, String name, Map<String, Object> data);

    /**
     * Combines a response with its product to produce a DeviceBean; buildGatewayDevice does the
     * same from a GwDevResp.
     */
    DeviceBean buildDevice(DeviceRespBean deviceBean, ProductBean productBean);

    DeviceBean getDevice(String devId);

    DeviceBean buildGatewayDevice(GwDevResp devResp);

    void addDevices(List<DeviceRespBean> beans);

    void clearDevices();

    List<DeviceBean> getDevicesByHome(String localId);

    List<DeviceBean> getAllDevices();

    /**
     * Unlike getDevice, the caller chooses per lookup whether the cache is cleared.
     */
    DeviceBean findDevice(boolean isClearCache, String devId);

    boolean isDeviceExist(String devId);

    void removeDevices(List<DeviceRespBean> deviceRespBeans);

    DeviceRespBean fetchDeviceResp(String s, String deviceId);

    DeviceBean getDeviceById(String groupId, String id);

    DeviceRespBean getDeviceResp(String deviceId);

    List<DeviceBean> getSubDevices(String s);

    DeviceBean findDeviceByGroup(String groupId, String id);

    List<DeviceBean> getDevicesByGroup(String groupId);

    boolean isGateway(HgwBean hgwBean);

    Map<String, Object> getDeviceDps(String devId);

    /**
     * Returns the raw response beans, whereas getAllDevices returns the built DeviceBean form.
     */
    List<DeviceRespBean> getAllDeviceResps();

}
