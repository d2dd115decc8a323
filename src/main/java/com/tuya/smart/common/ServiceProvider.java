package com.tuya.smart.common;

/**
 * The SDK's services: account, device, family, scene and LAN hardware.
 */
public interface ServiceProvider {

    HgwManager getAccountService();

    HgwInstaller getDeviceService();

    HgwEventListener getFamilyService();

    /**
     * SceneServiceHolder.getInstance returns this type.
     */
    HgwSetupListener getSceneService();

    HardwareService getHardwareService();
}
