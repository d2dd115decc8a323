// Stand-in for the smart-home SDK: a LAN gateway's activation states.
package com.tuya.smart.interior.enums;

public enum ActiveEnum {
    UNACTIVE(0), ACTIVED(2);

    private final int type;

    ActiveEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
