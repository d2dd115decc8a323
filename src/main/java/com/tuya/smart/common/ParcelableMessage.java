/*
 * Abstract message type that adds Android Parcelable to BaseMessage; subclasses build one from a
 * message type or from a Parcel, both handed to BaseMessage.
 */
package com.tuya.smart.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 包装消息类型
 */
public abstract class ParcelableMessage extends BaseMessage implements Parcelable {
    public static final int PROTOCOL_VERSION = 2;

    ParcelableMessage(int messageType) {
        super(messageType);
    }

    ParcelableMessage(Parcel in) {
        super(in);
    }

    @Override
    public int getMessageType() {
        return messageType;
    }
}
