/*
 * Plain data holder for a reply made of an int resultCode, a resultMsg and a nested ResultDataBean
 * of user profile fields. All fields are public, with no methods or validation.
 */
package com.norvorix.ecg.record;

public class PhotoBean {
    public int resultCode;
    public String resultMsg;
    public ResultDataBean resultData;
    /**
     * Static nested class, so it can be created without an outer PhotoBean. Its ids are ints,
     * while age, weight, height and dates are strings.
     */
    public static class ResultDataBean {
        public int userId;
        public String phone;
        public String nickname;
        public int auth;
        public String city;
        public String icon;
        public String age;
        public int id;
        public String sex;
        public String name;
        public String address;

        public String weight;
        public String height;
        public String birthday;
        public int projectId;
        public String username;
        public String tel;
        public String password;
        public String qq;
        public String createDate;
        public String updateTime;
        public String attr1;
        public String attr2;
        public String url;

    }
}
