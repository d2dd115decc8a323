// Stand-in for the smart-home SDK: told of each warning message.
package com.tuya.smart.home.sdk.api;

import com.tuya.smart.home.sdk.bean.WarnMessageBean;

public interface IWarningMsgListener {
    void onWarnMessageArrived(WarnMessageBean bean);
}
