/*
 * Callback whose onResult takes progress percent and message text as strings, and whose onFinished
 * takes nothing.
 */
package com.tuya.smart.common;

public interface UpgradeCallback {

   void onResult(String percent, String msg);

   void onFinished();
}
