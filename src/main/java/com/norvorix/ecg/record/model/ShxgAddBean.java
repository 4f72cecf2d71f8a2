package com.norvorix.ecg.record.model;

public class ShxgAddBean {

    /**
     * id :
     * recordId : 1
     * drink : 碳酸饮料
     * threeMeals : 提前
     * defecation : 便秘
     * smoke : 已戒烟
     * taste : 清淡
     * meatVegetable : 荤素适中
     */

    public Head head;

    public static class Head {
        public String session;
        public String app_key;

    }

    public String id;
    public String recordId;
    public String drink;
    public String threeMeals;
    public String defecation;
    public String smoke;
    public String taste;
    public String meatVegetable;

}
