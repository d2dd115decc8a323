package com.tuya.smart.common;

import com.tuya.smart.sdk.bean.ProductBean;
import com.tuya.smart.sdk.bean.StandSchema;

/**
 * Finds the strategy for a standard code of a device, from its product's function schema.
 */
public class StrategyProvider {

    /**
     * Null when the device's product is not cached or its schema has no function for the code.
     */
    public static Strategy getStrategy(String dpCode, String devId) {
        ProductBean product = ProductCache.getInstance().getProduct(ConnectionManager.getInstance().getDevice(devId).getProductId());
        if (product == null || product.getsSchema() == null || product.getsSchema().getFunctionSchemaList() == null) {
            return null;
        }
        // Functions are matched by standard code. The first match wins, and later functions with
        // the same code are never read.
        for (StandSchema.FunctionSchemaListBean function : product.getsSchema().getFunctionSchemaList()) {
            // dpCode is the receiver of equals, so it must not be null.
            if (dpCode.equals(function.getStandardCode())) {
                return StrategyMapping.resolveStrategy(function.getStrategyCode());
            }
        }
        return null;
    }
}
