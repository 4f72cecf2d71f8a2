package com.norvorix.ecg.user.login;

/**
 * JSON body of the SMS-code, verification and account calls; unset fields are left out by Gson.
 */
public class ReqLoginHead1 {

    public ReqLoginHead head;
    public String mobile;
    public String type;
    public String code;
    public String userId;
    public String id;
    public String passWord;
}
