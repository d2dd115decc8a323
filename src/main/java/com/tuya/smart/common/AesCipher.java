/*
 * Encrypts and decrypts byte arrays with AES in CBC mode without padding, returning the cipher
 * output or null when any step throws; the class keeps no state.
 */
package com.tuya.smart.common;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provides AES encryption/decryption helpers using the AES/CBC/NoPadding mode.
 */
public class AesCipher {

    private AesCipher() {}

    public static byte[] encryptAes(byte[] key, byte[] iv, byte[] input) {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // NoPadding makes doFinal throw unless the input length is a multiple of 16; that, or
            // a bad key or IV length, lands in the catch and yields null.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] decryptAes(byte[] key, byte[] iv, byte[] input) {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // The same key, IV and block-length rules as encryption apply, so callers must check
            // for a null result.
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
