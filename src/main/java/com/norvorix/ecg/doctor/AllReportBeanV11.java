/*
 * Data holder for a paged report-list reply, read by field name: resultCode and resultMsg at the
 * top level, and resultData with paging values plus a list of DataBean entries. Every field,
 * including page numbers and counts, is a String, so callers must parse values before using them
 * in arithmetic.
 */
package com.norvorix.ecg.doctor;

import java.util.List;

public class AllReportBeanV11 {

    public String resultCode;
    public ResultDataBean resultData;
    public String resultMsg;

    public static class ResultDataBean {

        /**
         * begin, end, currentPage, pageSize, totalPage and rows describe the returned page; all
         * are text.
         */
        public String end;
        public String currentPage;
        public String rows;
        public String begin;
        public String pageSize;
        public String totalPage;
        public List<DataBean> data;

        /**
         * One report entry: who uploaded it, the device and product, the doctor and interpreting
         * doctor with their reply times, the agent's location, and status and timing fields.
         */
        public static class DataBean {

            public String userName;
            public String electrocardiogramLoadTime;
            public String electrocardiogramName;
            public String replyContent;
            public String sId;
            public String doctorReplyTime;
            public String productName;
            public String agentAddress;
            public String headIcon;
            public String conclusion;
            public String doctorName;
            public String doctorUserId;
            public String agentId;
            public String remainingTime;
            public String id;
            public String equipmentMac;
            public String agentProvince;
            public String unscrambleDoctorName;
            public String userId;
            public String cancellationTime;
            public String createTime;
            public String status;
            public String updateTime;
            public String agentCounty;
            public String unscrambleDoctorUserId;
            public String verificationTime;
            public String agentCity;
            public String unscrambleDoctorPhone;
            public String isBuy;
            public String unscrambleDoctorUserName;
            public String productId;
            public String serviceOrderId;
            public String agentName;
            public String doctorPhone;
            public String doctorUserName;
            public String electrocardiogramUnscrambleTime;
            public String unscrambleDoctorTime;
        }
    }
}
