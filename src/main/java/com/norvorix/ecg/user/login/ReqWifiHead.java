package com.norvorix.ecg.user.login;

import com.norvorix.ecg.record.model.JzjlAddBean;

/**
 * JSON body of the Wi-Fi state upload: device mac and time.
 */
public class ReqWifiHead {

    public Head head;
    public String mac;
    public String upTime;

    /** session and app_key, as in the record beans. */
    public static class Head extends JzjlAddBean.Head {
    }
}
