// Stand-in for the smart-home SDK: why pairing one device failed.
package com.tuya.smart.android.config.bean;

public class ConfigErrorRespBean {
    public String devId;
    public String errorCode;
    public String errorMsg;
}
