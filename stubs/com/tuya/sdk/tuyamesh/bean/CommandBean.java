// Stand-in for the mesh SDK: a write to a mesh node's characteristic.
package com.tuya.sdk.tuyamesh.bean;

import java.util.UUID;

public class CommandBean {
    public enum CommandType {
        WRITE, WRITE_NO_RESPONSE
    }

    public String macAddress;
    public UUID serviceUUID;
    public UUID characteristicUUID;
    public byte[] data;
    public CommandType type;

    public static CommandBean newInstance() {
        return new CommandBean();
    }
}
