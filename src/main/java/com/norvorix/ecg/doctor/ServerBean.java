/*
 * Holds a parsed server reply with a result code, a message and one page of entries (day, times,
 * title), with its paging counters kept as strings.
 */
package com.norvorix.ecg.doctor;

import java.util.List;

public class ServerBean {

    public String resultCode;
    public ResultDataBean resultData;
    public String resultMsg;

    public static class ResultDataBean {

        public String begin;
        public String currentPage;
        public String end;
        public String pageSize;
        public String rows;
        public String totalPage;
        public List<DataBean> data;

        public static class DataBean {

            public String day;
            public String times;
            public String title;
        }
    }
}
