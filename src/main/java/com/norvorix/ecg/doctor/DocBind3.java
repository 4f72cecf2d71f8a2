package com.norvorix.ecg.doctor;

/**
 * Plain holder pairing a medical advice text with its id.
 */
public class  DocBind3 {
    public String medicalAdvice;
    public String id;
}
