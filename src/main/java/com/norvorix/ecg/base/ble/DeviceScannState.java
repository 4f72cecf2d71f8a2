/*
 * Holder of a scan state, which defaults to one, and a mac.
 */
package com.norvorix.ecg.base.ble;

public class DeviceScannState {

    public int scannState = 1;
    public String mac;
}
