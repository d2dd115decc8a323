// Stand-in for the BLE SDK's manager: the home that BLE devices are paired into, the first home
// of the logged-in user on the stand-in cloud.
package com.tuya.sdk.ble.core.open;

import com.tuya.smart.android.network.StandInCloud;

import java.util.List;

public final class TuyaBleManager {
    public static final TuyaBleManager INSTANCE = new TuyaBleManager();

    private TuyaBleManager() {
    }

    /** 0 when no user is logged in or the user has no home. */
    public long getHomeId() {
        if (StandInCloud.get().currentUser() == null) {
            return 0;
        }
        List<Long> homes = StandInCloud.get().homeIds();
        return homes.isEmpty() ? 0 : homes.get(0);
    }
}
