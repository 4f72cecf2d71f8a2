/*
 * Request body for a profile update: a ReqUpdateInfoHead, followed by personal fields such as
 * name, sex, birthday, height, weight, phone and address, all held as strings.
 */
package com.norvorix.ecg.report.model;

public class ReqUpdateInfo {

    public ReqUpdateInfoHead head;
    public String rh;
    public String abo;
    public String age;
    public String nickname;
    public String sex;
    public String birthday;
    public String name;
    public String height;
    public String weight;
    public String tel;
    public String city;
    public String attr1;
    public String attr2;
    public String address;
}
