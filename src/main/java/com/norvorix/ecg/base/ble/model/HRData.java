/*
 * Holds a battery level and a heart rate as public integers.
 */
package com.norvorix.ecg.base.ble.model;

public class HRData {
    public int batteryLevel;
    //频率
    public int heartRate;
}
