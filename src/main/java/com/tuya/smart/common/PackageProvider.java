/*
 * Supplies the bytes for a numbered frame; DelegatingPackageSource forwards its frame requests
 * here.
 */
package com.tuya.smart.common;

public interface PackageProvider {
    byte[] getPackage(int frameNumber);
}
