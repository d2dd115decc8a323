// Stand-in for the smart-home SDK's Base64 helper.
package com.tuya.smart.android.common.utils;

public final class Base64 {
    private Base64() {
    }

    public static byte[] encodeBase64(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
