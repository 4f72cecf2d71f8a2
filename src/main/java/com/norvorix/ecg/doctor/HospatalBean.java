/*
 * Plain holder for a reply with resultCode, resultMsg and a list of agent records. It has no
 * methods or logic, so whatever builds it fills the public fields directly and callers read them
 * as given, including a null list when the reply has no records.
 */
package com.norvorix.ecg.doctor;

import java.util.List;

/**
 * Unlike YizhuBean, resultData here is a list of agent records rather than one object. Every value,
 * ids and counts included, is held as a string.
 */
public class HospatalBean {

    public String resultCode;
    public String resultMsg;
    public List<ResultDataBean> resultData;

    /**
     * Unlike DocLogoBean's records, neither this class nor its outer class implements
     * Serializable, so it cannot be placed in an Intent extra as a Serializable.
     */
    public static class ResultDataBean {
        public String county;
        public String parentAgentName;
        public String subbranchBank;
        public String address;
        public String city;
        public String parentAgentNum;
        public String remarks;
        public String personCharge;
        public String id;
        public String status;
        public String abbreviationName;
        public String parentAgentId;
        public String corporationCard;
        public String userName;
        public String createTime;
        public String agentTypeName;
        public String corporation;
        public String bankAccount;
        public String agentGrade;
        public String conectEmail;
        public String updateTime;
        public String agentNum;
        public String userId;
        public String agentType;
        public String deleteAgentResourceList;
        public String depositBank;
        public String password;
        public String agentName;
        public String doctorsAndnursesNum;
        public String bankReservedPhone;
        public String province;
        public String conectPhone;
    }
}
