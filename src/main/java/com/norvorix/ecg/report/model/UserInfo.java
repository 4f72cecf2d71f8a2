/*
 * Plain profile record with identity, contact and body fields; weight and age are ints, while
 * height and every other field are strings.
 */
package com.norvorix.ecg.report.model;

public class UserInfo {

    public String userId;
    public String id;
    public String name;
    public String nickname;
    public String mail;
    public String sex;
    public String birthday;
    public String height;
    public int weight;
    public String qq;
    public String phone;
    public String mobile;
    public String city;
    public String icon;
    public int age;
    public String login;
    public String address;
}
