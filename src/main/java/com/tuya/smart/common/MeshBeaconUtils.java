package com.tuya.smart.common;

/**
 * Reads the mesh beacon of an advert.
 */
public class MeshBeaconUtils {
    /**
     * The AD type of the mesh beacon element in an advert.
     */
    private static final int MESH_BEACON = 0x2B;

    /** The mesh beacon element's value, or null when the advert has none. */
    public static byte[] parseBeacon(byte[] scanRecord) {
        // Only the first matching element is returned.
        return scanRecord == null ? null : BleAdvParser.findFirstTlvValue(MESH_BEACON, scanRecord);
    }
}
