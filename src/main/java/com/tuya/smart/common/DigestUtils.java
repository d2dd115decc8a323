package com.tuya.smart.common;

/**
 * MD5 into a given array.
 */
public class DigestUtils {

    /** Writes the MD5 of the input into out, as much as it holds. */
    public static void digest(byte[] input, byte[] out) {
        byte[] digest = CryptoUtils.md5Digest(input);
        // A shorter out gets the digest's first bytes. A longer out keeps its remaining bytes as
        // they were.
        System.arraycopy(digest, 0, out, 0, Math.min(out.length, digest.length));
    }
}
