// Stand-in for the smart-home SDK: a device as the cloud lists it.
package com.tuya.smart.interior.device.bean;

public class DeviceRespBean {
    public String id;
    public String name;
}
