/*
 * Carries the same integer summary as MachineReportDetailBean plus a score, under resultCode,
 * resultMsg and resultData, without the time and isLastPage fields.
 */
package com.norvorix.ecg.report.model;

public class MachineReportDetailBeanV1 {

    public String resultCode;
    public String resultMsg;
    public ObjectBean resultData;

    public static class ObjectBean {

        public int arrhythmia;
        public int nvbeat;
        public int maxRate;
        public int avgRate;
        public int minRate;
        public int tachycardia;
        public int bradycardia;
        public int nsbeat;
        public int score;
    }
}
