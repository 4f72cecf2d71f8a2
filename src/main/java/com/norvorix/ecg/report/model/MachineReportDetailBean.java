/*
 * Response shape for a machine report summary: code, message, long time, an untyped isLastPage,
 * and an object of integer counts with maximum, average and minimum rate.
 */
package com.norvorix.ecg.report.model;

public class MachineReportDetailBean {

    public String code;
    public String msg;
    public ObjectBean object;
    public long time;
    public Object isLastPage;

    public static class ObjectBean {

        public int arrhythmia;
        public int nvbeat;
        public int maxRate;
        public int avgRate;
        public int minRate;
        public int tachycardia;
        public int bradycardia;
        public int nsbeat;
    }
}
