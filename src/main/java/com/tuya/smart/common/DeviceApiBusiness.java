/*
 * Client for device cloud calls, built on the inherited network Business class. It covers
 * registering, activating and version updates, data point reporting, token-based listing and key
 * or bind lookups. Each method builds an ApiParams from an API name and version, sets session and
 * home options, and adds post fields. It then passes the params, a result type and the listener to
 * the inherited asyncRequest. No method returns a value; every result arrives through the
 * listener.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.tuya.sdk.ble.core.bean.BLEActiveBean;
import com.tuya.sdk.ble.core.bean.BLERegisterBean;
import com.tuya.sdk.ble.core.connect.bean.AuthKeyBean;
import com.tuya.sdk.ble.core.open.TuyaBleManager;
import com.tuya.smart.android.base.ApiParams;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.TyCommonUtil;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.interior.config.bean.ConfigDevResp;

public class DeviceApiBusiness extends Business {

    private static final String REGISTER_API = "tuya.m.device.register";

    private static final String ACTIVE_API = "tuya.m.device.active";

    private static final String DP_REPORT_API = "tuya.m.device.dp.report";

    private static final String BATCH_DP_REPORT_API = "tuya.m.device.dp.batchreport";

    private static final String LIST_TOKEN_API = "tuya.m.device.list.token";

    private static final String UPDATE_API = "tuya.m.device.update";

    /**
     * 获取服务器时间
     */
    public void getServerTime(final ResultListener<Long> listener) {
        // Marked as not needing a session. Every other call here either sets it to true or, in
        // registerDevice, leaves the ApiParams default.
        ApiParams apiParams = new ApiParams("atop.public.gettime","1.0");
        apiParams.setSessionRequire(false);
        // The extra "time" argument picks that field out of the response and parses it as a Long.
        asyncRequest(apiParams, Long.class, "time", listener);
    }

    /**
     * 激活返回注册信息
     */
    public void registerDevice(String uuid, String authKey, String productId, String mac, final ResultListener<BLERegisterBean> listener) {
        ApiParams apiParams = new ApiParams(REGISTER_API, "1.0");
        // The call is scoped to the home id held by the BLE manager singleton at call time.
        apiParams.setGid(TuyaBleManager.INSTANCE.getHomeId());
        apiParams.putPostData("uuid", uuid);
        apiParams.putPostData("encryptedAuthKey", authKey);
        apiParams.putPostData("productKey", productId);
        apiParams.putPostData("mac", mac);
        // ability is sent as the fixed value 5, the same value activateDevice sends, so change
        // both together.
        apiParams.putPostData("ability", 5);

        asyncRequest(apiParams, BLERegisterBean.class, listener);
    }

    /**
     * 激活成功后返回激活信息
     */
    public void activateDevice(String devId, String authKey, String productId, String protocolVer, String softVer, final ResultListener<BLEActiveBean> listener) {
        // Activation uses API version 2.0, while most calls here use 1.0.
        ApiParams apiParams = new ApiParams(ACTIVE_API, "2.0");
        apiParams.setGid(TuyaBleManager.INSTANCE.getHomeId());
        apiParams.setSessionRequire(true);
        apiParams.putPostData("devId", devId);
        apiParams.putPostData("encryptedAuthKey", authKey);
        apiParams.putPostData("productKey", productId);
        apiParams.putPostData("pv", protocolVer);
        apiParams.putPostData("sv", softVer);
        apiParams.putPostData("ability", 5);
        // The phone's own time zone is sent along with the activation request.
        apiParams.putPostData("timeZone", TyCommonUtil.getTimeZone());
        apiParams.putPostData("bindUser", true);

        asyncRequest(apiParams, BLEActiveBean.class, listener);
    }

    public void reportDps(String devId, String dps, int dpTimes, final ResultListener<Boolean> listener) {
        ApiParams apiParams = new ApiParams(DP_REPORT_API, "1.0");
        apiParams.setSessionRequire(true);

        apiParams.putPostData("devId", devId);
        apiParams.putPostData("dps", dps);
        // A dpTimes of 0 means the dpsTime field is left out entirely rather than sent as 0.
        if (dpTimes != 0) {
            apiParams.putPostData("dpsTime", dpTimes);
        }

        asyncRequest(apiParams, Boolean.class, listener);

    }

    public void batchReportDps(String gwId, String devId, String rawDpData, final ResultListener<Boolean> listener) {
        // Logs every argument, including the raw dp data and the listener's toString.
        L.d("Business", "bleBatchDpsReport() called with: gwId = [" + gwId + "], devId = [" + devId + "], dps = [" + rawDpData + "], listener = [" + listener + "]");

        ApiParams apiParams = new ApiParams(BATCH_DP_REPORT_API, "1.0");
        apiParams.setSessionRequire(true);

        apiParams.putPostData("devId", devId);
        apiParams.putPostData("gwId", gwId);
        // The raw batch data is forwarded as is under the key batchDps; nothing here parses or
        // checks it.
        apiParams.putPostData("batchDps", rawDpData);
        asyncRequest(apiParams, Boolean.class, listener);
    }

    /**
     * 根据 token 获取设备列表
     */
    public void listDevicesByToken(String token, final ResultListener<ConfigDevResp> listener) {
        // Version 3.0 of the token listing API; the response is parsed into ConfigDevResp.
        ApiParams apiParams = new ApiParams(LIST_TOKEN_API, "3.0");
        apiParams.setSessionRequire(true);

        apiParams.putPostData("token", token);

        asyncRequest(apiParams, ConfigDevResp.class, listener);
    }

    public void getBindStatus(String uuid, String encryptKey, final ResultListener<Boolean> listener) {
        ApiParams apiParams = new ApiParams("tuya.m.device.bind.status.get", "1.0");
        apiParams.setSessionRequire(true);

        apiParams.putPostData("uuid", uuid);
        // The encryptKey argument goes out under the field name encryptValue.
        apiParams.putPostData("encryptValue", encryptKey);

        asyncRequest(apiParams, Boolean.class, listener);

    }

    /**
     * 上报版本
     */
    public void updateDeviceVersion(String devId, String pv, String sv, String hv, final ResultListener<Boolean> listener) {
        ApiParams apiParams = new ApiParams(UPDATE_API, "1.0");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("devId", devId);
        apiParams.putPostData("softVer", pv);
        apiParams.putPostData("protocolVer", sv);
        // TextUtils.isEmpty is true for both null and "", so mcuVer is sent only when hv has at
        // least one character.
        if (!TextUtils.isEmpty(hv)) {
            apiParams.putPostData("mcuVer", hv);
        }

        asyncRequest(apiParams, Boolean.class, listener);
    }

    public void getAuthKey(String uuid, final ResultListener<AuthKeyBean> listener) {
        ApiParams apiParams = new ApiParams("tuya.m.device.auth.key.get", "1.0");
        apiParams.setSessionRequire(true);
        // Only the uuid is sent; the response is parsed into an AuthKeyBean.
        apiParams.putPostData("uuid", uuid);
        asyncRequest(apiParams, AuthKeyBean.class, listener);
    }
}
