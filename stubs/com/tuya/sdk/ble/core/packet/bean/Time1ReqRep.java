// Stand-in for the BLE SDK: a device's reply, a plain bean that Ret decodes.
package com.tuya.sdk.ble.core.packet.bean;

public class Time1ReqRep extends Reps {

}
