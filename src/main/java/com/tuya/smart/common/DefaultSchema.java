package com.tuya.smart.common;

/**
 * A schema that stands for one numbered switch.
 */
public class DefaultSchema extends Schema {
    /**
     * The switch number this schema stands for; 0 until set.
     */
    private int switchIndex;

    public int getSwitchIndex() {
        return switchIndex;
    }

    public void setSwitchIndex(int switchIndex) {
        this.switchIndex = switchIndex;
    }
}
