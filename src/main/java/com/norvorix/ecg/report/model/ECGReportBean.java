/*
 * Declares a class with no fields or methods.
 */
package com.norvorix.ecg.report.model;

public class ECGReportBean {
}
