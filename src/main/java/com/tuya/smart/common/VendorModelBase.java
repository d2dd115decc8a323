package com.tuya.smart.common;

import com.tuya.sdk.sigmesh.bean.AccessMessage;

/**
 * A status message of a vendor model: parse() takes the access message's parameters as data.
 */
public abstract class VendorModelBase {
    protected final AccessMessage message;
    protected final int modelId;
    protected byte[] data;
    protected Object value;

    protected VendorModelBase(AccessMessage message, int modelId) {
        this.message = message;
        this.modelId = modelId;
    }

    /**
     * Call before reading data or value, which stay null until then.
     */
    public void parse() {
        data = message.getParameters();
        // value is the same array as data, not a copy.
        value = data;
    }

    public int getModelId() {
        return modelId;
    }
}
