// Stand-in for the smart-home SDK: one home of the logged-in user on the stand-in cloud.
package com.tuya.smart.home.sdk;

import com.tuya.smart.android.network.StandInCloud;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

public class HomeApi {
    private final long homeId;

    HomeApi(long homeId) {
        this.homeId = homeId;
    }

    public void getHomeDetail(ITuyaHomeResultCallback callback) {
        StandInCloud.answer(() -> StandInCloud.get().homeDetail(homeId), callback::onSuccess, callback::onError);
    }
}
