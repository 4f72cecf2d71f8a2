/*
 * Serializable holder of a device's mac and name strings.
 */
package com.norvorix.ecg.base.ble;

import java.io.Serializable;

public class DeviceBind implements Serializable {

    public String mac;
    public String name;
}
