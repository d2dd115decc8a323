// Stand-in for the smart-home SDK: the periods of dp statistics.
package com.tuya.smart.android.device.enums;

public enum DataPointTypeEnum {
    DAY, WEEK, MONTH
}
