package com.tuya.smart.common;

import java.util.TimeZone;

public class TimeZoneUtils {

    /** Offset of the default time zone from UTC in hours, multiplied by 100. */
    public static int getTimeZoneOffsetPercent() {
        long mills = System.currentTimeMillis();
        TimeZone timeZone = TimeZone.getDefault();
        if (null == timeZone) {
            return 0;
        }
        // This offset includes daylight saving in effect at this instant.
        int offset = timeZone.getOffset(mills);
        // Example: +5:30 gives 550 and -3:30 gives -350. The fraction is truncated toward zero.
        return (int) (((double)offset)/(1000 * 60 * 60) * 100);
    }
}
