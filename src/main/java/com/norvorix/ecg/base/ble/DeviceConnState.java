/*
 * Holder of a connection state, device type and mac; the state and type default to zero.
 */
package com.norvorix.ecg.base.ble;

public class DeviceConnState {

    public int connState = 0;
    public int deviceType = 0;
    public String mac;
}
