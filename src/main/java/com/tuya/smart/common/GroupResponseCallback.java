/*
 * Receives a group result keyed by a string task id.
 */
package com.tuya.smart.common;

import com.tuya.smart.interior.device.bean.GroupRespBean;

public interface GroupResponseCallback {
    /**
     * 组回调
     */
    void onGroupResult(String taskId, GroupRespBean result);
}
