/*
 * Supplies a sweeper instance plus a release hook for whatever the implementation holds.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.sweeper.ITuyaSweeper;

public interface SweeperProvider {

    ITuyaSweeper getSweeper();

    void release();
}
