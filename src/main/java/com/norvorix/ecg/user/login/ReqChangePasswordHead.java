package com.norvorix.ecg.user.login;

import com.norvorix.ecg.report.model.ReqUpdateInfoHead;

/**
 * Form param "head" of the upload calls: v, session and app_key plus sign.
 */
public class ReqChangePasswordHead extends ReqUpdateInfoHead {

    public String sign;
}
