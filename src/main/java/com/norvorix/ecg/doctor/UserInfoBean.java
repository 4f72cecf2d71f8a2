/*
 * Gson model of the user info response, read by UserInfoActivity. Every field is a String,
 * including height, weight and age, so numbers arrive as text and units are appended to them
 * directly.
 */
package com.norvorix.ecg.doctor;

import java.util.Map;

public class UserInfoBean {
    public String resultCode;
    public String resultMsg;
    /**
     * Gson fills this map from a JSON object keyed by strings, and each value becomes one
     * ResultDataBean record.
     */
    public Map<String, ResultDataBean> resultData;

    /**
     * Fields are matched to JSON keys by name; keys missing from the reply leave the field null.
     */
    public static class ResultDataBean {
        public String id;
        public String sort;
        public String createDate;
        public String updateTime;
        public String projectId;
        public String userId;
        public String mobile;
        public String tel;
        public String attr1;
        public String attr2;
        public String records;
        public String login;
        public String name;
        public String phone;
        public String auth;
        public String groups;
        public String username;
        public String password;
        public String nickname;
        public String sex;
        public String birthday;
        public String age;
        public String height;
        public String weight;
        public String qq;
        public String icon;
        public String address;
        public String city;
        public String rh;
        public String abo;
    }
}
