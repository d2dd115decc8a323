/*
 * Builds an HRequest for a device: its JSON parameters are AES-encrypted with the local key and
 * then framed behind a header before the request goes to the callback. handle creates the request
 * and encrypts it through encryptRequest. It reports ENCRYPT_FAIL when a non-empty key produced no
 * data, and otherwise prefixes the key bytes, zero padding, the sequence number and the message
 * type.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tuya.sdk.hardwareprotocol.bean.HRequest;
import com.tuya.smart.android.common.utils.AESUtil;
import com.tuya.smart.android.common.utils.ByteUtils;

public class EncryptedRequestHandler extends RequestHandler {
    EncryptedRequestHandler(DpCommandBuilder builder) {
        super(builder);
    }

    private static HRequest createRequest(String deviceId, int requestType) {
        HRequest request = new HRequest();
        request.setDevId(deviceId);
        request.setType(requestType);
        return request;
    }

    @Override
    public void handle(final RequestCallback<HRequest> callback) {
        HRequest request = createRequest(deviceId, requestType);
        //加密
        String jsonValue = JSONObject.toJSONString(params, SerializerFeature.WriteMapNullValue);
        encryptRequest(request, jsonValue, localKey);
        // A local key that AES refuses leaves the request without data, and the command fails.
        if (!TextUtils.isEmpty(localKey) && request.getData() == null) {
            if (callback != null) {
                callback.onError("ENCRYPT_FAIL", "the local key can't encrypt the command");
            }
            return;
        }
        byte[] prefixBytes = createPaddingBytes();
        //前面添加key、填充字节、sequenceNumber、messageType
        request.setData(ByteUtils.contact(
                key.getBytes(),
                prefixBytes,
                ByteUtils.intToBytes2(sequenceNumber),
                ByteUtils.intToBytes2(messageType),
                request.getData()));

        if (callback != null) {
            callback.onSuccess(request);
        }
    }

    /**
     * Encrypts only when localKey is non-empty; with an empty or null key the request is returned
     * untouched. An encryption exception is printed and swallowed, which leaves the request's data
     * as it was, and handle checks for that case.
     */
    public static HRequest encryptRequest(HRequest request, String jsonString, String localKey) {
        //如果有设备启用加密:
        if (!TextUtils.isEmpty(localKey)) {
            AESUtil aesUtil = new AESUtil();
            aesUtil.setALGO("AES");
            // The key bytes come from the platform default charset.
            aesUtil.setKeyValue(localKey.getBytes());
            try {
                request.setData(aesUtil.encryptWithBytes(jsonString));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return request;
    }

    /**
     * Each call returns a new four-byte array, all zero by Java default.
     */
    public static byte[] createPaddingBytes() {
        return new byte[4];
    }
}
