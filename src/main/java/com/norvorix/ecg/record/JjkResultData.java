/*
 * Gson model of the emergency-card response that JJKActivity parses. It holds a result code and
 * message around ResultDataBean, which carries profile fields and four lists: visits, family
 * diseases, medications and emergency contacts. Field names must match the JSON keys because Gson
 * maps them by name, and keys missing from the JSON leave fields null or zero.
 */
package com.norvorix.ecg.record;

import java.util.List;

public class JjkResultData {

    /**
     * Declared as String, so JJKActivity compares it with "200"; Gson also fills a String field
     * from a JSON number.
     */
    public String resultCode;
    public ResultDataBean resultData;
    public String resultMsg;

    public static class ResultDataBean {

        public int id;
        public String userName;
        public String name;
        /**
         * Typed Object, so Gson fills it with whatever JSON type arrives, such as a String, a
         * Double or a map.
         */
        public Object phone;
        public String icon;
        public String abo;
        public String rh;
        public String anaphylaxis;
        public List<VisitingRecordsBean> visitingRecords;
        public List<FamilyDiseasesBean> familyDiseases;
        public List<VisitingRecordMedicationsBean> visitingRecordMedications;
        /**
         * Passed whole to JjkAdapter; its size, through the adapter, drives the four-contact limit
         * in JJKActivity.
         */
        public List<EmergencyContactsBean> emergencyContacts;

        public static class VisitingRecordsBean {

            public String createTime;
            public String department;
            public String diagnosticResult;
            public int id;
            public String illnessDescription;
            public String isPharmacy;
            public String updateTime;
            public String visitingInstitution;
            public String recordId;
            public String visitingTime;
            public List<PicsBean> pics;
            /**
             * Per-visit medications, kept separate from the top-level visitingRecordMedications
             * list that JJKActivity reads; the two classes have the same fields.
             */
            public List<VisitingRecordMedicationsBeanX> visitingRecordMedications;

            public static class PicsBean {
                public String createTime;
                public int id;
                public String picAddress;
                public String picMini;
                public String updateTime;
                public int visitingId;
            }

            public static class VisitingRecordMedicationsBeanX {

                public String createTime;
                public String drugDose;
                public String drugName;
                public String drugNumber;
                public String treatmentTotal;
                public String medicineTime;
                public String treatment;
                public String pics;
                public String updateTime;
                public int id;
                public int visitingId;
            }
        }

        public static class FamilyDiseasesBean {

            public String createTime;
            /**
             * The name is spelled to match the JSON key; renaming it breaks the mapping and leaves
             * the value null.
             */
            public String diaease;
            public int id;
            public int recordId;
            public String relationship;
            public String updateTime;
        }

        public static class VisitingRecordMedicationsBean {

            public String createTime;
            public String drugDose;
            public String drugName;
            public String drugNumber;
            public String treatmentTotal;
            public String medicineTime;
            public String treatment;
            public String pics;
            public String updateTime;
            public int id;
            public int visitingId;
        }

        public static class EmergencyContactsBean {

            public String createTime;
            public String contactName;
            public String contactPhone;
            public int id;
            public String updateTime;
            public String userId;
        }
    }
}
