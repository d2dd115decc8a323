/*
 * Mutable holder pairing an integer type and string tag with an optional byte payload and an
 * encryption flag; the fields are public, so accessors and direct writes share one state.
 */
package com.tuya.smart.common;

public class Frame {

    public String tag;
    public byte[] payload;
    public int type;
    public boolean encrypted = false;

    public Frame(int type, String tag, boolean encrypted) {
        // Passes a null payload, so getPayload returns null until setPayload or a field write
        // supplies bytes.
        this(type, tag, encrypted, null);
    }

    public Frame(int type, String tag, boolean encrypted, byte[] payload) {
        this.type = type;
        this.tag = tag;
        this.payload = payload;
        this.encrypted = encrypted;
    }


    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
