/*
 * Implements ServiceProvider by returning whatever each service's own static accessor yields; the
 * factory holds no state, so each call asks the accessor again.
 */
package com.tuya.smart.common;

public class ServiceFactory implements ServiceProvider{

    @Override
    public HgwManager getAccountService() {
        return AccountServiceHolder.getInstance();
    }

    @Override
    public HgwInstaller getDeviceService() {
        return ApConfigServiceImpl.getInstance();

    }

    @Override
    public HgwEventListener getFamilyService() {
        return EzConfigServiceImpl.getInstance();
    }

    @Override
    public HgwSetupListener getSceneService() {
        return SceneServiceHolder.getInstance();
    }

    @Override
    public HardwareService getHardwareService() {
        // Unlike the other four getters, this one goes through ProviderHolder.getProvider rather
        // than a getInstance call.
        return ProviderHolder.getProvider();
    }

}
