// Stand-in for the smart-home SDK: a group as the cloud lists it.
package com.tuya.smart.interior.device.bean;

public class GroupRespBean {
    public String id;
    public String name;
}
