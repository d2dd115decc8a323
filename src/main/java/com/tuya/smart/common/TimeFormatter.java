/*
 * Formats the current local time as hours, minutes, seconds and milliseconds.
 */
package com.tuya.smart.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {
	public static String getCurrentTimeText() {
		return new SimpleDateFormat("HH:mm:ss:SSS").format(new Date());
	}
}
