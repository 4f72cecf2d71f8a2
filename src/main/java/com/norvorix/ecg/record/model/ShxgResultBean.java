/*
 * Result holder with resultCode, resultMsg and a nested ResultDataTestBean whose fields match
 * TestBean's nested type name for name; id is an int and updateTime is typed Object.
 */
package com.norvorix.ecg.record.model;

public class ShxgResultBean {

    public String resultCode;
    public String resultMsg;
    public ShxgResultBean.ResultDataTestBean resultData;

    public static class ResultDataTestBean {

        public int id;
        public String userId;
        public String drink;
        public String threeMeals;
        public String defecation;
        public String smoke;
        public String taste;
        public String meatVegetable;
        public String createTime;
        public Object updateTime;
    }
}
