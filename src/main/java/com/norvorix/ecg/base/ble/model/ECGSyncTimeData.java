/*
 * Pairs an integer code with a long time value.
 */
package com.norvorix.ecg.base.ble.model;

public class ECGSyncTimeData {

    public int code;
    public long time;
}
