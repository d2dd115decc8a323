package com.tuya.smart.common;

public class PacketSequence {

    private static final PacketSequence INSTANCE = new PacketSequence();

    /**
     * Starts above 24 bits, so the first call resets the sequence and returns 2.
     */
    private int sequence = Integer.MAX_VALUE;

    public static PacketSequence getInstance() {
        return INSTANCE;
    }

    // Restarts from 1 before the next value would no longer fit in 24 bits
    public int nextSequence() {
        if (sequence >= 0xffffff) {
            sequence = 1;
        }
        // After a reset the increment runs, so the value returned is 2, never 1.
        return ++sequence;
    }


    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
