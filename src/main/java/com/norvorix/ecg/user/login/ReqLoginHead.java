package com.norvorix.ecg.user.login;

/**
 * Login header: app_key, sign, session, v plus sign_method.
 */
public class ReqLoginHead extends ReqChangePasswordHead {

    public String sign_method;
}
