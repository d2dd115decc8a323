// Stand-in for the smart-home SDK: a group's events.
package com.tuya.smart.sdk.api;

public interface IGroupListener {
    void onDpUpdate(long groupId, String dps);

    void onGroupInfoUpdate(long groupId);

    void onGroupRemoved(long groupId);
}
