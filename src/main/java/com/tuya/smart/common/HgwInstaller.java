/*
 * Contract with three install overloads and a cancel. One install takes a device id alone, one
 * adds an ssid and password, and one takes a Context, a name and an assets path.
 */
package com.tuya.smart.common;

import android.content.Context;

public interface HgwInstaller {

    public void install(String devId, String ssid, String pwd);

    public void install(Context activityContext, String devId, String name, String assetsPath);

    public void install(String devId);

    public void cancel();
}
