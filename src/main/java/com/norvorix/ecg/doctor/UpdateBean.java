/*
 * Holds profile fields as plain strings, from agentId and uid to name, phone and goodAtDisease.
 */
package com.norvorix.ecg.doctor;

public class UpdateBean {

    public String agentId;
    public String uid;
    public String headIon;
    public String name;
    public String sex;
    public String phone;
    public String competent;
    public String hospitalDepartments;
    public String goodAtDisease;

}
