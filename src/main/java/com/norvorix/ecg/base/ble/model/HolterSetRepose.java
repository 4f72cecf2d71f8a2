/*
 * Holds two integer mode fields, mode and mode1, with no behaviour.
 */
package com.norvorix.ecg.base.ble.model;

public class HolterSetRepose {
    public int mode;
    public int mode1;
}
