// Stand-in for the smart-home SDK's helper of versions.
package com.tuya.smart.android.common.utils;

public final class TuyaUtil {
    private TuyaUtil() {
    }

    /** Whether a gateway version such as "3.3" is at least the given one; false when unreadable. */
    public static boolean checkHgwVersion(String version, float atLeast) {
        try {
            return version != null && Float.parseFloat(version) >= atLeast;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
