/*
 * Empty event posted on the EventBus by DeviceUtil.doDataOver.
 */
package com.norvorix.ecg.base.ble;

public class DataOver {
}
