// Stand-in for the smart-home SDK: a device group.
package com.tuya.smart.sdk.bean;

import java.util.List;

public class GroupBean {
    public long id;
    public String name;
    public List<String> devIds;
}
