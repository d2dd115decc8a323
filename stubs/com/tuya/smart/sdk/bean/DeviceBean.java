// Stand-in for the smart-home SDK: a device as the cloud describes it.
package com.tuya.smart.sdk.bean;

import com.tuya.smart.android.device.bean.SchemaBean;

import java.util.Map;

public class DeviceBean {
    public String devId;
    public String name;
    public String iconUrl;
    public String productId;
    /** The schema as the cloud's JSON array of data points. */
    public String schema;
    public Map<String, SchemaBean> schemaMap;
    public Map<String, Object> dps;
    public boolean supportGroup;
    public long time;
    public double pv;
    public double bv;
    public Boolean isShare;
    public boolean virtual;
    public String lon;
    public String lat;
    public Boolean isOnline;
    public Boolean isLocalOnline;
    public String nodeId;
    public String timezoneId;
    public String category;
    public String meshId;
    /** For a BLE device: its uuid. */
    public String uuid;
    /** The kind of mesh or sub-device, when the device is one. */
    public boolean bleMesh;
    public boolean sigMeshWifi;
    public boolean blueMeshWifi;
    public boolean bleMeshWifi;
    public boolean infraredSubDev;
    public boolean rf433SubDev;
    /** For a mesh device: the key of its own configuration. */
    public String devKey;
    /** The key that the device encrypts its local traffic with. */
    public String localKey;
    public ProductBean productBean;
    /** Set for a gateway's sub-device: the id of its gateway. */
    public String parentId;

    public Boolean getIsOnline() { return isOnline; }
    public Boolean getIsLocalOnline() { return isLocalOnline; }
    public String getNodeId() { return nodeId; }
    public String getTimezoneId() { return timezoneId; }
    public String getCategory() { return category; }
    public String getMeshId() { return meshId; }
    public String getDevId() { return devId; }
    public String getName() { return name; }
    public String getProductId() { return productId; }
    public void setName(String name) { this.name = name; }
    public Map<String, Object> getDps() { return dps; }
    public Map<String, SchemaBean> getSchemaMap() { return schemaMap; }
    public ProductBean getProductBean() { return productBean; }
    public String getUuid() { return uuid; }
    public String getDevKey() { return devKey; }
    public boolean isVirtual() { return virtual; }
    public boolean isBleMesh() { return bleMesh; }
    public boolean isSigMeshWifi() { return sigMeshWifi; }
    public boolean isBlueMeshWifi() { return blueMeshWifi; }
    public boolean isBleMeshWifi() { return bleMeshWifi; }
    public boolean isInfraredSubDev() { return infraredSubDev; }
    public boolean is433SubDev() { return rf433SubDev; }

    /** A sub-device under a Zigbee gateway. */
    public boolean isZigBeeSubDev() {
        return parentId != null;
    }

    public boolean isBluetooth() {
        return productBean != null && productBean.hasBluetooth();
    }

    public boolean isCloudOnline() {
        return Boolean.TRUE.equals(isOnline);
    }

    public boolean isZigBeeWifi() {
        return "wg2".equals(category);
    }

    public boolean hasZigBee() {
        return isZigBeeWifi() || parentId != null;
    }
}
