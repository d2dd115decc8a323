// Stand-in for the smart-home SDK's common helper.
package com.tuya.smart.android.common.utils;

import java.util.TimeZone;

public final class TyCommonUtil {
    private TyCommonUtil() {
    }

    /** The phone's time zone as an offset, such as "+01:00". */
    public static String getTimeZone() {
        int minutes = TimeZone.getDefault().getRawOffset() / 60000;
        return String.format("%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }
}
