// Stand-in for the smart-home SDK: a value, or an error, handed on in a message.
package com.tuya.smart.android.mvp.bean;

public class Result {
    private Object obj;
    public String errorCode;
    public String error;

    public Result() {
    }

    public Result(Object obj) {
        this.obj = obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public Object getObj() {
        return obj;
    }
}
