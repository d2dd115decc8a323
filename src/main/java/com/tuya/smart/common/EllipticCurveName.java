package com.tuya.smart.common;

public class EllipticCurveName {

    private static final short NONE = 0x00;
    private static final short P256 = 0x01;

    /**
     * Only type 1 has a name; 0 and all other values give "Unknown".
     */
    public static String getCurveName(short type){
        switch (type){
            case P256:
                return "FIPS P-256 Elliptic Curve";
            default:
                return "Unknown";
        }
    }
}
