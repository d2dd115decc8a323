/*
 * Plain holder pairing a device id with an online flag, with a toString that prints both. Its
 * package-private fields let code in the same package set them directly.
 */
package com.tuya.smart.common;

public class BleLinkEventModel {
    String devId;
    boolean isOnline;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    @Override
    public String toString() {
        return "BLELinkEventModel{" +
                "devId='" + devId + '\'' +
                ", isOnline=" + isOnline +
                '}';
    }
}
