package com.tuya.smart.common;

/**
 * The mesh the phone works in: the phone's local id, the network key, the running numbers and the
 * link's MTU.
 */
public class MeshSecurityHolder {
    private static final MeshSecurityHolder INSTANCE = new MeshSecurityHolder();
    /**
     * Used until update supplies the link's MTU.
     */
    private static final int DEFAULT_MTU = 20;

    private String localId = "";
    private byte[] networkKey = new byte[16];
    /**
     * update replaces it, and commands advance whichever instance is held.
     */
    private MeshKeyInfo keyInfo = new MeshKeyInfo();
    private int mtu = DEFAULT_MTU;

    public static MeshSecurityHolder getInstance() {
        return INSTANCE;
    }

    /** Takes the credentials of the mesh the phone joined. */
    public void update(String localId, byte[] networkKey, MeshKeyInfo keyInfo, int mtu) {
        this.localId = localId;
        // The array and keyInfo are kept by reference, so later changes to them show here.
        this.networkKey = networkKey;
        this.keyInfo = keyInfo;
        this.mtu = mtu;
    }

    public String getLocalId() {
        return localId;
    }

    public byte[] getNetworkKey() {
        return networkKey;
    }

    public MeshKeyInfo getKeyInfo() {
        return keyInfo;
    }

    public int getMtu() {
        return mtu;
    }
}
