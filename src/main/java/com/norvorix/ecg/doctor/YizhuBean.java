/*
 * Holds a response whose payload is one ResultDataBean. The class has no logic; callers fill and
 * read the public fields directly, and any field never set stays null.
 */
package com.norvorix.ecg.doctor;

/**
 * Response envelope with resultCode and resultMsg as strings and a single record in resultData.
 * Every field, times and remainingTime included, is a string, so callers parse any number
 * themselves.
 */
public class YizhuBean {

    /**
     * A string, so callers compare it as text rather than as a number.
     */
    public String resultCode;
    public ResultDataBean resultData;
    public String resultMsg;

    /**
     * Static nested class, so a record can be created without an outer YizhuBean instance. Its
     * fields cover patient, doctor, interpreting doctor, agent, device, product and order data,
     * plus the string times and status.
     */
    public static class ResultDataBean {
        public String electrocardiogramUnscrambleTime;
        public String electrocardiogramLoadTime;
        public String unscrambleDoctorTime;
        public String doctorReplyTime;
        public String unscrambleDoctorUserName;
        public String conclusion;
        public String id;
        public String unscrambleDoctorPhone;
        public String updateTime;
        public String cancellationTime;
        public String userId;
        public String headIcon;
        public String status;
        public String userName;
        public String doctorUserName;
        public String doctorUserId;
        public String remainingTime;
        public String productId;
        public String sId;
        public String agentName;
        public String equipmentMac;
        public String productName;
        public String unscrambleDoctorName;
        public String doctorName;
        public String replyContent;
        public String createTime;
        public String agentId;
        public String electrocardiogramName;
        public String agentAddress;
        public String agentCity;
        public String agentCounty;
        public String doctorPhone;
        public String agentProvince;
        public String verificationTime;
        public String unscrambleDoctorUserId;
        public String serviceOrderId;

    }
}
