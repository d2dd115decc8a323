/*
 * Listener for an operation's outcomes: success, status codes, errors, completion, cancellation
 * and retries.
 */
package com.tuya.smart.common;

public interface SigMeshCallback {

    void onSuccess();

    void onStatusChanged(int status);

    void onError(String errorCode, String errorMsg);

    void onComplete();

    void onCancel();

    void onRetry();

}
