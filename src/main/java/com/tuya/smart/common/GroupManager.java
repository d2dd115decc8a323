/*
 * Declares a group store keyed by long ids. GroupRespBean objects are saved and removed singly or
 * in lists, then read back either as GroupBean or as the stored response.
 */
package com.tuya.smart.common;

import com.tuya.smart.interior.device.bean.GroupRespBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.List;

public interface GroupManager {

    GroupBean getGroup(long groupId);

    void saveGroups(List<GroupRespBean> groupRespBeans);

    List<GroupBean> getAllGroups();

    void saveGroup(GroupRespBean groupRespBean);

    void removeGroups(List<GroupRespBean> groupRespBeans);

    void removeGroup(long groupId);

    GroupRespBean getGroupResp(long groupId);

    void clearGroups();
}
