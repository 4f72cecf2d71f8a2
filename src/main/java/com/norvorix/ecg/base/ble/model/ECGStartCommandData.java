/*
 * Carries an integer code, a mode and a result as public fields.
 */
package com.norvorix.ecg.base.ble.model;

public class ECGStartCommandData {
    public int code;
    public int mode;
    public int result;
}
