/*
 * Holds a low byte and a high byte as public fields.
 */
package com.norvorix.ecg.base.ble.model;

public class DaoLianData {
    public byte low;
    public byte high;
}
