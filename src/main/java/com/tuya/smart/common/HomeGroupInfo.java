/*
 * Immutable record of a home id, a group id and an int type. Three type constants, 0, 1 and 2, are
 * defined, but the constructor accepts any int.
 */
package com.tuya.smart.common;

public class HomeGroupInfo {

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;

    private final long homeId;
    private final long groupId;
    private final int type;

    public HomeGroupInfo(long homeId, long groupId, int type) {
        this.homeId = homeId;
        this.groupId = groupId;
        this.type = type;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getHomeId() {
        return homeId;
    }

    public int getType() {
        return type;
    }
}
