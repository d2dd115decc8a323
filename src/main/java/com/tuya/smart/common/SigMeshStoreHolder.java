/*
 * Gives static access to the SigMeshStoreManager singleton as a SigMeshBeanStore, plus a shortcut
 * to clear it.
 */
package com.tuya.smart.common;

public class SigMeshStoreHolder {


    public static SigMeshBeanStore getStore() {
        return SigMeshStoreManager.getInstance();
    }

    public static void clearStore() {
        SigMeshStoreManager.getInstance().clear();
    }

}
