/*
 * Two-field holder pairing a medicalAdvice text with an id.
 */
package com.norvorix.ecg.doctor;

public class  SaveYizhuBean {
    public String medicalAdvice;
    public String id;
}
