/*
 * Maps a device category to the DpHandler for it; any category other than the four checked gets a
 * TuyaBleController, the same handler as CATEGORY_WIFI.
 */
package com.tuya.smart.common;

public class DpHandlerFactory {

    public static DpHandler createHandler(int deviceCategory) {
        if (deviceCategory == BleCategory.CATEGORY_SINGLE) {
            return new BleControllerV1();
        } else if (deviceCategory == BleCategory.CATEGORY_WIFI) {
            return new TuyaBleController();
        } else if (deviceCategory == BleCategory.CATEGORY_SINGLE_RESET) {
            return new WifiV1Controller();
        } else if (deviceCategory == BleCategory.CATEGORY_SUB_DEVICE_BIND){
            return new WifiV2Controller();
        } else {
            return new TuyaBleController();
        }
    }
}
