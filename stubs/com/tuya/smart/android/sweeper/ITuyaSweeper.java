// Stand-in for the smart-home SDK: the robot sweeper API (not served by the stand-in cloud).
package com.tuya.smart.android.sweeper;

public interface ITuyaSweeper {
}
