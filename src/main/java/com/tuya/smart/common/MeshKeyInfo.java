package com.tuya.smart.common;

/**
 * The running numbers of a mesh network: its IV index and the phone's next sequence number.
 */
public class MeshKeyInfo {
    public int ivIndex;
    /**
     * Every command sent advances it. The field is public and not synchronized.
     */
    public int sequenceNumber;
}
