/*
 * Response whose data holds a single url string, alongside the result code and message.
 */
package com.norvorix.ecg.report.model;

public class PhotoResultBean {

    public String resultCode;
    public String resultMsg;
    public ResultDataBean resultData;

    public static class ResultDataBean {

        public String url;
    }
}
