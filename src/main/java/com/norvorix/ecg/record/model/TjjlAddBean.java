/*
 * Holder with a top-level Head, the same tc to fbg string fields as TijlResultBean's items, and a
 * nested PhysicalExaminationReport carrying id, examination time, dept and a pics list whose
 * entries hold only picAddress.
 */
package com.norvorix.ecg.record.model;

import java.util.List;

public class TjjlAddBean {

    public Head head;

    public static class Head {

        public String session;
        public String app_key;

    }

    public String id;

    public String tc;

    public String tg;

    public String hdl;

    public String dp;

    public String sp;

    public String ua;

    public String fbg;

    public PhysicalExaminationReport physicalExaminationReport;

    public static class PhysicalExaminationReport {

        public String id;

        public String examinationTime;

        public String examinationDept;

        public List<PicsBean> pics;

        public static class PicsBean {
            public String picAddress;
        }
    }


}
