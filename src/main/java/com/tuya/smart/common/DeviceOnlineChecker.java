/*
 * Decides whether a device counts as reachable, through a stateless singleton used via the
 * DeviceFilter interface. checkDevice answers for the local path: mesh devices ask the mesh
 * service, sub-devices defer to their parent's local-online flag, and devices with no mesh id are
 * reachable when their hardware record is activated. matchDevice gives the overall answer by
 * device type, using the device's own local flag, its cloud status, its Bluetooth status or its
 * parent's online flag. Services are looked up through ServiceLocator on each call, and a missing
 * service yields false rather than an error.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.tuya.smart.android.hardware.bean.HgwBean;
import com.tuya.smart.interior.enums.ActiveEnum;
import com.tuya.smart.sdk.bean.DeviceBean;

public class DeviceOnlineChecker implements DeviceFilter {

    private static final String TAG = "TuyaDeviceOperate";
    /**
     * The private constructor makes getInstance the only way to get this shared instance.
     */
    private final static DeviceOnlineChecker INSTANCE = new DeviceOnlineChecker();

    private DeviceOnlineChecker() {
    }

    public static DeviceFilter getInstance() {
        return INSTANCE;
    }

    /**
     * flag counts as true only when it equals Boolean.TRUE, so a null flag makes every
     * parent-based branch return false; the mesh branch and the empty-mesh-id branch ignore flag.
     */
    @Override
    public Boolean checkDevice(DeviceBean deviceBean, Boolean flag) {
        // ble mesh
        if (deviceBean.isBleMesh() && !deviceBean.isSigMeshWifi()) {
            // Devices for which isSigMeshWifi is true skip this branch and are handled by the
            // later checks.
            MeshService meshService = ServiceLocator.getService(MeshService.class);

            if (null == meshService) {
                return false;
            }
            // Local status is keyed by mesh id and node id, not by device id.
            return meshService.getMeshApi().getMeshDeviceLocalStatus(deviceBean.getMeshId(), deviceBean.getNodeId());
        } else if (deviceBean.isZigBeeSubDev()) { // zigbee sub device, local status follows its gateway
            if (!Boolean.TRUE.equals(flag)) return false;
            DeviceBean gateway = ConnectionManager.getInstance().getDevice(deviceBean.getMeshId());
            return gateway != null && gateway.getIsLocalOnline() ;
        } else if (!deviceBean.isInfraredSubDev() && !deviceBean.is433SubDev()) {
            // An empty mesh id means there is no parent to defer to, so the device's own
            // activation record decides.
            if (TextUtils.isEmpty(deviceBean.getMeshId())) {
                ServiceProvider serviceProvider = ServiceLocator.getService(ServiceProvider.class);
                boolean isActived = false;
                HgwBean hgwBean = null;
                if (null != serviceProvider) {
                    hgwBean = serviceProvider.getHardwareService().getHgw(deviceBean.getDevId());
                }
                // True only when a record exists and its active value equals ACTIVED's type; a
                // missing provider or an unknown device gives a null record and therefore false.
                isActived = hgwBean == null ? false : ActiveEnum.ACTIVED.getType() == hgwBean.getActive();
                return isActived;
            } else {
                // A non-empty mesh id names a parent device, whose local-online flag becomes the
                // answer.
                if (!Boolean.TRUE.equals(flag)) return false;
                DeviceBean gateway = ConnectionManager.getInstance().getDevice(deviceBean.getMeshId());
                return gateway != null && gateway.getIsLocalOnline() ;
            }
        } else if (!Boolean.TRUE.equals(flag)) {
            // The remaining devices are infrared or 433 sub-devices; they follow the parent found
            // by mesh id, and only when flag is true.
            return false;
        } else {
            DeviceBean parent = ConnectionManager.getInstance().getDevice(deviceBean.getMeshId());
            return parent != null && parent.getIsLocalOnline();
        }
    }

    /**
     * Order matters here: a locally online device returns true at once unless isBlueMeshWifi
     * reports true, in which case the type checks below decide. For example, a Bluetooth device
     * whose product has Wi-Fi is online when flag is TRUE even if BLE is not connected, while one
     * without Wi-Fi depends on BLE local status alone.
     */
    @Override
    public boolean matchDevice(DeviceBean deviceBean, Boolean flag) {
        if (deviceBean.getIsLocalOnline() && !deviceBean.isBlueMeshWifi())
            return true;
        // ZigBee Wi-Fi devices are judged by cloud status alone.
        if (deviceBean.isZigBeeWifi())
            return deviceBean.isCloudOnline();
        if (deviceBean.isBleMesh()) {
            //ble mesh wifi product
            if (deviceBean.isBleMeshWifi()) {
                return deviceBean.isCloudOnline();
            } else {
                // Other BLE mesh devices take the mesh cloud status through isSupported.
                return isSupported(deviceBean);
            }
        }
        if (deviceBean.isBluetooth()) {
            //判断是否是双模
            if (deviceBean.getProductBean() != null && deviceBean.getProductBean().hasWifi()) {
                // 双模设备
                return Boolean.TRUE.equals(flag) || isBleLocalOnline(deviceBean);
            }
            return isBleLocalOnline(deviceBean);
        } else {
            // 单Wi-Fi
            if (!Boolean.TRUE.equals(flag)) {
                // Every Wi-Fi path past this point needs flag to be true, and virtual devices then
                // pass outright.
                return false;
            }

            if (deviceBean.isVirtual()) {
                return true;
            }
            // Sub-devices mirror the overall online flag of the parent found by mesh id; a missing
            // parent gives false.
            if (deviceBean.isZigBeeSubDev() || deviceBean.is433SubDev()) {
                DeviceBean gateway = ConnectionManager.getInstance().getDevice(deviceBean.getMeshId());
                return gateway != null && gateway.getIsOnline() ;
            } else if (deviceBean.isInfraredSubDev()) {
                DeviceBean ir = ConnectionManager.getInstance().getDevice(deviceBean.getMeshId());
                return ir != null && ir.getIsOnline();
            } else if (!TextUtils.isEmpty(deviceBean.getMeshId())) {
                DeviceBean mesh = ConnectionManager.getInstance().getDevice(deviceBean.getMeshId());
                return mesh != null && mesh.getIsOnline() ;
            } else {
                // A Wi-Fi device with no parent is online whenever flag is true.
                return true;
            }
        }
    }

    /**
     * Returns the mesh cloud status keyed by mesh id and device id, or false when no mesh service
     * is registered.
     */
    @Override
    public boolean isSupported(DeviceBean deviceBean) {
        MeshService meshService = ServiceLocator.getService(MeshService.class);
        if (null == meshService) {
            return false;
        }
        return meshService.getMeshApi().getMeshDeviceCloudStatus(deviceBean.getMeshId(), deviceBean.getDevId());
    }

    /**
     * Asks the device connector's BLE API by device id, and returns false when no connector is
     * registered.
     */
    private boolean isBleLocalOnline(DeviceBean devBean) {

        DeviceConnector deviceConnector = ServiceLocator.getService(DeviceConnector.class);
        if (null != deviceConnector) {
            return deviceConnector.getBleApi().isBleLocalOnline(devBean.getDevId());
        }
        return false;
    }
}
