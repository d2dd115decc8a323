/*
 * Integer constants shared under one class; each is a static final int set from a literal, so it
 * is a compile-time constant that javac copies into every class using it, and a changed value
 * takes effect there only after those classes are recompiled. Each name spells out its value, so
 * changing a value means renaming the constant too.
 */
package com.tuya.smart.common;

/**
 * Numeric result and status codes.
 */
public class ResultCodes {

    public static final int CODE_5 = 5;
    public static final int CODE_4 = 4;
    public static final int CODE_28 = 28;
    public static final int CODE_24 = 24;
    public static final int CODE_29 = 29;
    public static final int CODE_25 = 25;
    public static final int CODE_30 = 30;
    public static final int CODE_22 = 22;
    public static final int CODE_33 = 33;
    public static final int CODE_23 = 23;
    public static final int CODE_34 = 34;

    public static final int CODE_0 = 0;
    public static final int CODE_16 = 16;
    public static final int CODE_2 = 2;

    public static final int CODE_1 = 1;

    public static final int CODE_3 = 3;
    public static final int CODE_9 = 9;


    /**
     * Each _ALT constant equals the same-numbered constant above, for example CODE_1_ALT and
     * CODE_1 are both 1, so comparisons cannot tell them apart and one switch cannot use both as
     * case labels.
     */
    public static final int CODE_1_ALT = 1;
    public static final int CODE_0_ALT = 0;
    public static final int CODE_3_ALT = 3;
    public static final int CODE_2_ALT = 2;
    public static final int CODE_14 = 14;
    public static final int CODE_5_ALT = 5;
    public static final int CODE_35 = 35;

    public static final int CODE_39 = 39;

    /**
     * This run of 2xx values is incomplete: 204 and 200 are declared further down, so check the
     * whole class before adding a value.
     */
    public static final int CODE_201 = 201;
    public static final int CODE_202 = 202;
    public static final int CODE_203 = 203;
    public static final int CODE_206 = 206;
    public static final int CODE_205 = 205;

    public static final int CODE_44 = 44;

    public static final int CODE_43 = 43;

    public static final int CODE_54 = 54;

    public static final int CODE_37 = 37;

    public static final int CODE_47 = 47;

    public static final int CODE_401 = 401;

    public static final int CODE_50 = 50;

    public static final int CODE_403 = 403;

    public static final int CODE_52 = 52;

    public static final int CODE_51 = 51;

    public static final int CODE_53 = 53;

    public static final int CODE_31 = 31;

    public static final int CODE_302 = 302;

    public static final int CODE_308 = 308;

    public static final int CODE_56 = 56;

    public static final int CODE_501 = 501;

    public static final int CODE_204 = 204;

    public static final int CODE_40 = 40;

    public static final int CODE_200 = 200;

}
