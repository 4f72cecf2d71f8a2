/*
 * Header part of ReqUpdateInfo, holding the v, session and app_key strings.
 */
package com.norvorix.ecg.report.model;

public class ReqUpdateInfoHead {

    public String v;
    public String session;
    public String app_key;
}
