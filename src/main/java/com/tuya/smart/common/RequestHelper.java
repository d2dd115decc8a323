package com.tuya.smart.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tuya.sdk.hardwareprotocol.bean.HRequest;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds plain LAN requests and signs them with the device's local key.
 */
public class RequestHelper {

    /** A request to the device whose data is its id as JSON, encrypted when there is a local key. */
    public static HRequest buildRequest(String devId, String localKey) {
        // newRequest ignores its key, so null is passed. The JSON bytes are read back as UTF-8
        // text for encryptRequest.
        HRequest request = newRequest(devId, null);
        return EncryptedRequestHandler.encryptRequest(request, new String(request.getData(), StandardCharsets.UTF_8), localKey);
    }

    /** A request to the device whose data is its id as JSON. */
    public static HRequest newRequest(String devId, String localKey) {
        HRequest request = new HRequest();
        request.setDevId(devId);
        JSONObject data = new JSONObject();
        data.put("devId", devId);
        request.setData(data.toJSONString().getBytes(StandardCharsets.UTF_8));
        return request;
    }

    /** HMAC-SHA256 of key and data with the local key, in hex; empty without a local key. */
    public static String signData(String key, String data, String localKey) {
        // A missing key and a signing failure both give "", so callers cannot tell them apart.
        if (TextUtils.isEmpty(localKey)) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(localKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // Key and data are joined with no separator before signing.
            return HexByteUtils.bytesToHex(mac.doFinal((key + data).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }
}
