/*
 * Holds a paged list reply as plain public fields with no logic: a result code and message, a
 * paging block, and the records of one page.
 */
package com.norvorix.ecg.doctor;

import java.util.List;

public class ReportJieDuBean {

    /**
     * Code and message are strings, so any status check compares or parses text.
     */
    public String resultCode;
    public ResultDataBean resultData;
    public String resultMsg;

    /**
     * Paging block in which begin, end, currentPage, pageSize, rows and totalPage are all strings
     * and must be parsed before any arithmetic; data holds this page's records.
     */
    public static class ResultDataBean {

        public String begin;
        public String currentPage;
        public String end;
        public String pageSize;
        public String rows;
        public String totalPage;
        public List<DataBean> data;

        /**
         * One record in data. Every field, times and ids included, is a String, so values keep the
         * text form they arrived in.
         */
        public static class DataBean {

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
            public String id;
            public String productId;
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
            public String verificationTime;
        }
    }
}
