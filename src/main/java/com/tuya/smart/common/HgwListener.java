package com.tuya.smart.common;

import com.tuya.smart.android.hardware.bean.HgwBean;

/**
 * Told when a LAN gateway is added or removed.
 */
public interface HgwListener {
    /**
     * Also called when a gateway with a known id is replaced.
     */
    void onHgwAdded(HgwBean hgwBean);

    /**
     * Only for a gateway that was known.
     */
    void onHgwRemoved(String gwId);
}
