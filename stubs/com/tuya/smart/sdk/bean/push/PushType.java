// Stand-in for the smart-home SDK: the kinds of push.
package com.tuya.smart.sdk.bean.push;

public enum PushType {
    PUSH_ALARM, PUSH_FAMILY, PUSH_NOTIFY
}
