/*
 * Holds one integer charging state as a public field.
 */
package com.norvorix.ecg.base.ble.model;

//充电
public class ChargingData {
    public int state;
}
