/*
 * Holds the inputs for a connect attempt: target devices, a label, name filters, a timeout and
 * extra device data. Each setter returns this, so calls chain, as in new
 * ConnectParams().setDevices(list).setTimeout(200). All fields start null except timeout.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.blemesh.bean.SearchDeviceBean;

import java.util.List;

public class ConnectParams {

    private List<SearchDeviceBean> devices;
    private String label;
    private String[] filterNames;
    /**
     * Default of 100 applies when setTimeout is never called; no range check is made on any value
     * passed in.
     */
    private int timeout = 100;
    private DeviceExtra extra;


    public List<SearchDeviceBean> getDevices() {
        return devices;
    }

    public ConnectParams setDevices(List<SearchDeviceBean> devices) {
        this.devices = devices;
        return this;
    }

    public DeviceExtra getExtra() {
        return extra;
    }

    public ConnectParams setExtra(DeviceExtra extra) {
        this.extra = extra;
        return this;
    }

    public int getTimeout() {
        return timeout;
    }

    public ConnectParams setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public ConnectParams setLabel(String label) {
        this.label = label;
        return this;
    }

    public String[] getFilterNames() {
        return filterNames;
    }

    public ConnectParams setFilterNames(String[] filterNames) {
        this.filterNames = filterNames;
        return this;
    }
}
