package com.tuya.smart.common;

import com.tuya.sdk.ble.core.bean.RequestPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the native library's request pieces and the dp lists into the arrays that requests and
 * the library take.
 */
public class PackageListConverter {

    /** The pieces' data one after another. */
    public static byte[] toByteArray(List<RequestPackage> packages) {
        // The list order is kept. An empty list gives whatever concatAll makes of no pieces.
        List<byte[]> data = new ArrayList<>();
        for (RequestPackage requestPackage : packages) {
            data.add(requestPackage.getData());
        }
        return FrameByteUtils.concatAll(data);
    }

    /**
     * Unboxing means a null element throws NullPointerException. An empty list gives an empty
     * array.
     */
    public static int[] toIntArray(List<Integer> values) {
        int[] array = new int[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }
}
