/*
 * Mutable wrapper around one WarnMessageBean. The bean is set by the constructor and can be
 * replaced through the setter. The reference is stored as passed, so the holder and the caller
 * share the same bean.
 */
package com.tuya.smart.common;

import com.tuya.smart.home.sdk.bean.WarnMessageBean;

public class WarnMessageHolder {
    private WarnMessageBean warnMessage;

    public WarnMessageHolder(WarnMessageBean warnMessage) {
        this.warnMessage = warnMessage;
    }

    public WarnMessageBean getWarnMessage() {
        return warnMessage;
    }

    public void setWarnMessage(WarnMessageBean warnMessage) {
        this.warnMessage = warnMessage;
    }

}
