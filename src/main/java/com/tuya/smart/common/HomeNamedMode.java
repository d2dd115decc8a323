/*
 * Immutable record of a home id, an optional name and an int mode, with mode constants 0 through
 * 2.
 */
package com.tuya.smart.common;

public class HomeNamedMode {

    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    private final long homeId;
    private final int mode;
    private final String name;

    /**
     * The arguments come in the order homeId, name, mode.
     */
    public HomeNamedMode(long homeId, String name, int mode) {
        this.homeId = homeId;
        this.mode = mode;
        this.name = name;
    }

    /**
     * Delegates with a null name, so getName returns null for objects built through this
     * constructor.
     */
    public HomeNamedMode(long homeId, int mode) {
        this(homeId, null, mode);
    }

    public long getHomeId() {
        return homeId;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }
}
