/*
 * Holds a parsed server reply with a result code, a message and a list of records. Each record is
 * a flat set of fields: agent name and location, user, product, equipmentMac, electrocardiogram
 * name and times, the doctor and the unscramble doctor with their ids and phones, reply content,
 * status and several times.
 */
package com.norvorix.ecg.doctor;

import java.util.List;

public class ServerDetialBean {

    public String resultCode;
    public String resultMsg;
    public List<ResultDataBean> resultData;

    /**
     * Every value, times and ids included, is a String, so any date or number needs parsing before
     * use.
     */
    public static class ResultDataBean {

        public String agentAddress;
        public String agentCity;
        public String agentCounty;
        public String agentId;
        public String agentName;
        public String agentProvince;
        public String cancellationTime;
        public String createTime;
        public String doctorName;
        public String doctorPhone;
        public String doctorReplyTime;
        public String doctorUserId;
        public String doctorUserName;
        public String electrocardiogramLoadTime;
        public String electrocardiogramName;
        public String electrocardiogramUnscrambleTime;
        public String equipmentMac;
        public String headIcon;
        public String id;
        public String productId;
        public String productName;
        public String remainingTime;
        public String replyContent;
        public String serviceOrderId;
        public String status;
        public String unscrambleDoctorName;
        public String unscrambleDoctorPhone;
        public String unscrambleDoctorTime;
        public String unscrambleDoctorUserId;
        public String unscrambleDoctorUserName;
        public String updateTime;
        public String userId;
        public String userName;
        public String verificationTime;
    }
}
