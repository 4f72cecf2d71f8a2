/*
 * Declares a class with no fields or methods.
 */
package com.norvorix.ecg.report.model.update;

public class UpdateInfo {
}
