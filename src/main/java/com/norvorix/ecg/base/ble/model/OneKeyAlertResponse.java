/*
 * Declares an empty type with no fields or methods.
 */
package com.norvorix.ecg.base.ble.model;

public class OneKeyAlertResponse {
}
