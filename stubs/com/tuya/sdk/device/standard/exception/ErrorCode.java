// Stand-in for the smart-home SDK: the errors of standard dp conversion.
package com.tuya.sdk.device.standard.exception;

public enum ErrorCode {
    ERROR_CODE_PRODUCT_NOT_COMPATIBLE("the product is not compatible with the standard schema"),
    ERROR_CODE_DPCODE_NO_MATCH_STRATEGY("no dp code matches a conversion strategy");

    private final String errorMessage;

    ErrorCode(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
