/*
 * Reports a token's delivery, and its publish completion with a code.
 */
package com.tuya.smart.common;

public interface PublishListener {
    void deliveryComplete(String i, int token);

    void publishComplete(String i, int token, int code);
}
