/*
 * Holder of a single switch flag, false by default.
 */
package com.norvorix.ecg.base.ble;

public class DeviceSwitchState {

    public boolean state = false;
}
