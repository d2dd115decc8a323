/*
 * Mutable description of one dp: its id string, a group id, whether it came from the cloud, a
 * standard flag, and a map from dp codes to values. dp and dpCodeMap are public fields, so they
 * can be read or written directly as well as through the accessors.
 */
package com.tuya.smart.common;

import java.util.Map;

public class DpInfo {
    private boolean fromCloud;
    private long groupId;
    private boolean standard;
    public Map<String, Object> dpCodeMap;

    public boolean isFromCloud() {
        return fromCloud;
    }

    public void setFromCloud(boolean fromCloud) {
        this.fromCloud = fromCloud;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public boolean isStandard() {
        return standard;
    }

    public void setStandard(boolean standard) {
        this.standard = standard;
    }

    public Map<String, Object> getDpCodeMap() {
        return dpCodeMap;
    }

    public void setDpCodeMap(Map<String, Object> dpCodeMap) {
        this.dpCodeMap = dpCodeMap;
    }

    /**
     * Sets only dp, groupId and fromCloud; standard stays false and dpCodeMap stays null.
     */
    public DpInfo(long groupId, String dp, boolean fromCloud) {
        this.dp = dp;
        this.groupId = groupId;
        this.fromCloud = fromCloud;
    }
    /**
     * Leaves every field at its default: false, 0 or null.
     */
    public DpInfo() {

    }
    public String getDp() {
        return dp;
    }

    public void setDp(String dp) {
        this.dp = dp;
    }

    public String dp;
}
