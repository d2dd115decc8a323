// Stand-in for the smart-home SDK: a product's standard schema, how its standard codes map to the
// device's dp codes (functions to send, status to read) and with which strategy.
package com.tuya.smart.sdk.bean;

import java.util.List;

public class StandSchema {
    private boolean productCompatibled;
    private List<FunctionSchemaListBean> functionSchemaList;
    private List<StatusSchemaListBean> statusSchemaList;

    public StandSchema(boolean productCompatibled, List<FunctionSchemaListBean> functionSchemaList,
                       List<StatusSchemaListBean> statusSchemaList) {
        this.productCompatibled = productCompatibled;
        this.functionSchemaList = functionSchemaList;
        this.statusSchemaList = statusSchemaList;
    }

    public boolean isProductCompatibled() { return productCompatibled; }
    public List<FunctionSchemaListBean> getFunctionSchemaList() { return functionSchemaList; }
    public List<StatusSchemaListBean> getStatusSchemaList() { return statusSchemaList; }

    public static class FunctionSchemaListBean {
        private final String standardCode;
        private final String strategyCode;
        private final String strategyValue;

        public FunctionSchemaListBean(String standardCode, String strategyCode, String strategyValue) {
            this.standardCode = standardCode;
            this.strategyCode = strategyCode;
            this.strategyValue = strategyValue;
        }

        public String getStandardCode() { return standardCode; }
        public String getStrategyCode() { return strategyCode; }
        public String getStrategyValue() { return strategyValue; }
    }

    public static class StatusSchemaListBean {
        private final String dpCode;
        private final String strategyCode;
        private final String strategyValue;

        public StatusSchemaListBean(String dpCode, String strategyCode, String strategyValue) {
            this.dpCode = dpCode;
            this.strategyCode = strategyCode;
            this.strategyValue = strategyValue;
        }

        public String getDpCode() { return dpCode; }
        public String getStrategyCode() { return strategyCode; }
        public String getStrategyValue() { return strategyValue; }
    }
}
