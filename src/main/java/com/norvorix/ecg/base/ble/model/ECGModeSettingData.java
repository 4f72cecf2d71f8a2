/*
 * Groups an integer code, a mode, and hours, minutes and seconds values.
 */
package com.norvorix.ecg.base.ble.model;

public class ECGModeSettingData {
    public int code;
    public int mode;
    public int hours;
    public int minutes;
    public int sec;
}
