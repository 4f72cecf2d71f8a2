/*
 * Serializable holder for one record entry: flat strings, a list of VisitingRecordMedication items
 * that each carry their own pics list, and a top-level pics list that reuses the nested PicsBean
 * type. Every nested type implements Serializable too, which Java serialization requires of each
 * object it reaches from the root.
 */
package com.norvorix.ecg.record.model;

import java.io.Serializable;
import java.util.List;

public class JzjlAddBean implements Serializable{

    public Head head;

    public static class Head implements Serializable {

        public String session;
        public String app_key;

    }


    public String id;
    public String recordId;
    public String visitingTime;
    public String visitingInstitution;
    public String department;
    public String diagnosticResult;
    public String illnessDescription;
    public List<VisitingRecordMedication> visitingRecordMedications;
    public List<VisitingRecordMedication.PicsBean> pics;

    public static class VisitingRecordMedication implements Serializable {

        public String id;
        public String medicineTime;
        public String visitingId;
        public String drugName;
        public String drugNumber;
        public String drugDose;
        public String treatment;
        public String treatmentTotal;
        public List<PicsBean> pics;

        public static class PicsBean implements Serializable {
            public String picAddress;
            public String id;
        }
    }
}
