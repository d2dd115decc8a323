/*
 * Subclass of BaseFrameReceiver that answers readPacketBody by asking the supplied PackageProvider
 * for that frame number and returning its result unchanged.
 */
package com.tuya.smart.common;

public class DelegatingPackageSource extends BaseFrameReceiver {

    private PackageProvider provider;

    public DelegatingPackageSource(PackageProvider packageSource) {
        this.provider = packageSource;
    }

    @Override
    byte[] readPacketBody(int framesNumber) {
        return provider.getPackage(framesNumber);
    }
}
