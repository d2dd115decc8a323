// Stand-in for the smart-home SDK: a home and its devices.
package com.tuya.smart.home.sdk.bean;

import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;

public class HomeBean {
    private long homeId;
    private String name;
    /**
     * Background, inviteName, lat and lon are never set in this stub, so they read null or 0.0,
     * unlike the SDK's bean, which is filled from the cloud.
     */
    private String background;
    private String geoName;
    private String inviteName;
    private double lat;
    private double lon;
    private boolean admin;
    private List<DeviceBean> deviceList;

    public HomeBean(long homeId, String name, String geoName, boolean admin, List<DeviceBean> deviceList) {
        this.homeId = homeId;
        this.name = name;
        this.geoName = geoName;
        this.admin = admin;
        this.deviceList = deviceList;
    }

    public long getHomeId() { return homeId; }
    public String getName() { return name; }
    public String getBackground() { return background; }
    public String getGeoName() { return geoName; }
    public String getInviteName() { return inviteName; }
    public double getLat() { return lat; }
    public double getLon() { return lon; }
    public boolean isAdmin() { return admin; }
    public List<DeviceBean> getDeviceList() { return deviceList; }
}
