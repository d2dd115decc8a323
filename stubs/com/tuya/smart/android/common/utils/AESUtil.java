// Stand-in for the smart-home SDK's AES helper: encrypts text with the key set, in ECB mode with
// PKCS#5 padding.
package com.tuya.smart.android.common.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    private String algo = "AES";
    private byte[] keyValue;

    public void setALGO(String algo) {
        this.algo = algo;
    }

    public void setKeyValue(byte[] keyValue) {
        this.keyValue = keyValue;
    }

    public byte[] encryptWithBytes(String data) throws Exception {
        Cipher cipher = Cipher.getInstance(algo + "/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyValue, algo));
        return cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }
}
