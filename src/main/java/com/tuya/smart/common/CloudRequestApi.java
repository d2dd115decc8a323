/*
 * Contract for issuing cloud requests; every request method reports its outcome through an
 * IResultCallback rather than a return value.
 */
package com.tuya.smart.common;

import com.tuya.smart.sdk.api.IResultCallback;

import java.util.LinkedHashMap;

public interface CloudRequestApi {
    void release();

    void sendSimpleRequest(String name, String version, String devID, String channel, final IResultCallback callback);

    /**
     * The LinkedHashMap keeps request data entries in insertion order, and a SequenceCounter is
     * passed with each request.
     */
    void sendRequestWithData(String method, LinkedHashMap<String, Object> data, SequenceCounter counter, IResultCallback callback);

    void sendRequestWithOptions(String domain, LinkedHashMap<String, Object> data, String apiVersion, int timeShift, String exception, SequenceCounter counter, IResultCallback callback);

}
