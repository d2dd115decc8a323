/*
 * Holds a mutable sequence number that starts at 2 and a base id drawn at random once at
 * construction.
 */
package com.tuya.smart.common;

public class SequenceCounter {

    private static final int RANDOM_RANGE = 1000000;
    private static final int RANDOM_OFFSET = 1000;

    private volatile int seq;
    private final int baseId;

    public SequenceCounter() {
        seq = 2;
        // Math.random is in [0,1), so the cast gives 0 to 999999; adding 1000 puts the base id in
        // 1000 to 1000999.
        this.baseId = (int) (Math.random() * RANDOM_RANGE) + RANDOM_OFFSET;
    }

    public int getBaseId() {
        return baseId;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void increment() {
        this.seq++;
    }
}
