// Stand-in for the smart-home SDK: the kinds of message.
package com.tuya.smart.sdk.bean.message;

public enum MessageType {
    MSG_REPORT, MSG_FAMILY, MSG_NOTIFY
}
