/*
 * Holds a parsed server reply: a result code, a message, and a list of news entries whose fields
 * are all strings.
 */
package com.norvorix.ecg.doctor;

import java.util.List;

public class NewsBean {

    public String resultCode;
    public String resultMsg;
    public List<ResultDataBean> resultData;

    public static class ResultDataBean {

        public String createTime;
        public String agentUserId;
        public String id;
        public String newsType;
        public String describes;
        public String updateTime;
    }
}
