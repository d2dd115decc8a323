package com.tuya.smart.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra settings of a device connection, by name.
 */
public class DeviceExtra {
    /**
     * A plain HashMap holding values of any type, so readers cast them by name.
     */
    public final Map<String, Object> values = new HashMap<>();
}
