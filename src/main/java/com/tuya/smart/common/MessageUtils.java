/*
 * Builds Android Message objects with a what code and, optionally, arg1, arg2, an object, or a
 * Result holding an error code, error text and data. Each richer builder delegates to a simpler
 * one, so every path starts at newMessage. The response-based builders copy the error code and
 * message out of a BusinessResponse.
 */
package com.tuya.smart.common;

import android.os.Message;

import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.android.network.http.BusinessResponse;

public class MessageUtils {

    /**
     * resp must be non-null; its error code and message go into a Result with no data object.
     */
    public static Message newMessageFromResponse(int msgWhat, final BusinessResponse resp) {
        Message msg = newMessageWithError(msgWhat, resp.getErrorCode(), resp.getErrorMsg());
        return msg;
    }

    public static Message newMessageWithError(int msgWhat, String errorCode, String error) {
        Message msg = newMessage(msgWhat);
        Result result = new Result();
        result.error = error;
        result.errorCode = errorCode;
        msg.obj = result;
        return msg;
    }


    public static Message newMessageWithErrorAndData(int msg_what, String errorCode, String error, Object data) {
        Message msg = newMessage(msg_what);
        Result result = new Result();
        result.error = error;
        result.errorCode = errorCode;
        result.setObj(data);
        msg.obj = result;
        return msg;
    }

    public static Message newMessageFromResponseWithData(int msgWhat, final BusinessResponse resp, Object data) {
        Message msg = newMessageWithErrorAndData(msgWhat, resp.getErrorCode(), resp.getErrorMsg(), data);
        return msg;
    }

    /**
     * Message.obtain hands out a pooled instance, so the message should be sent or recycled rather
     * than kept.
     */
    public static Message newMessage(int msg_what) {
        Message msg = Message.obtain();
        msg.what = msg_what;
        return msg;
    }

    public static Message newMessageWithArg1(int msg_what, int value) {
        Message msg = newMessage(msg_what);
        msg.arg1 = value;
        return msg;
    }

    public static Message newMessageWithObj(int msg_what, Object obj) {
        Message msg = newMessage(msg_what);
        msg.obj = obj;
        return msg;
    }

    public static Message newMessageWithArg1AndObj(int msg_what, int arg1, Object obj) {
        Message msg = newMessageWithObj(msg_what, obj);
        msg.arg1 = arg1;
        return msg;
    }

    /**
     * Builds through newMessageWithArg1AndObj, so newMessageWithArgs(5, 1, 2, x) yields what 5,
     * arg1 1, arg2 2, obj x.
     */
    public static Message newMessageWithArgs(int msg_what, int arg1, int arg2, Object obj) {
        Message msg = newMessageWithArg1AndObj(msg_what, arg1, obj);
        msg.arg2 = arg2;
        return msg;
    }

    /**
     * The Result's error and errorCode stay unset here; only its data object is filled.
     */
    public static Message newMessageWithResultData(int msg_what, Object data) {
        Message msg = newMessage(msg_what);
        Result result = new Result();
        result.setObj(data);
        msg.obj = result;
        return msg;
    }
}
