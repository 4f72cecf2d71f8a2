/*
 * Holder for a listed device: selection flag, name, mac, rssi and two icon resources.
 */
package com.norvorix.ecg.base.ble;

public class DeviceInfo {

    public boolean isSelected;
    public String name;
    public String mac;
    public int rssi;

    public int iconRes;
    public int iconRes1;
}
