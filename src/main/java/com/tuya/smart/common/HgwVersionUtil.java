/*
 * Holds float version constants and one check that decides whether a version string is accepted.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.tuya.smart.android.common.utils.TuyaUtil;

public class HgwVersionUtil {

    public static final float VERSION_3_1 = 3.1F;
    public static final float VERSION_3_2A = 3.2F;
    public static final float VERSION_1_1 = 1.1F;
    public static final String VERSION_1_1_STR = "1.1";
    public static final float VERSION_1_0 = 1.0F;
    public static final float VERSION_3_3 = 3.3F;
    public static final float VERSION_3_2B = 3.2F;
    /**
     * Returns true when TuyaUtil.checkHgwVersion accepts the string against 3.2, or when the
     * string equals "1.1" exactly. A null version fails the second test, because TextUtils.equals
     * compares it with a non-null string.
     */
    public static boolean isSupportedVersion(String version) {
        return TuyaUtil.checkHgwVersion(version, VERSION_3_2A) || TextUtils.equals(version, VERSION_1_1_STR);
    }

}
