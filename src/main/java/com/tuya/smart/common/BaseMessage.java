package com.tuya.smart.common;

import android.os.Parcel;

/**
 * A message of a given type that can be written to and read from a Parcel.
 */
public abstract class BaseMessage {
    protected int messageType;

    protected BaseMessage(int messageType) {
        this.messageType = messageType;
    }

    /**
     * The type is read first to match writeToParcel, which writes it first. Subclass fields must
     * follow in the same order on both sides.
     */
    protected BaseMessage(Parcel in) {
        this.messageType = in.readInt();
    }

    public abstract int getMessageType();

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(messageType);
    }
}
