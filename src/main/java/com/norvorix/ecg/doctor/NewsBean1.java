/*
 * Holds a parsed paged message reply: a result code and message, plus a result block with a total
 * and a list of message records whose fields, such as content and receive status, are all strings.
 */
package com.norvorix.ecg.doctor;

import java.util.List;

public class NewsBean1 {

    public ResultDataBean resultData;
    public String resultCode;
    public String resultMsg;

    public static class ResultDataBean {

        public String total;
        public List<DatasBean> datas;

        public static class DatasBean {

            public String createTime;
            public String id;
            public String recvGroupId;
            public String messageNo;
            public String messageContent;
            public String updateTime;
            public String recvUserId;
            public String recvStatus;
            public String topicId;
            public String redirectPath;
        }
    }
}
