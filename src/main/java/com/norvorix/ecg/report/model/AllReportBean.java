/*
 * Response shape for a report list: a code and message, a long timestamp, and entries each with
 * string id, time and type.
 */
package com.norvorix.ecg.report.model;

import java.util.List;

public class AllReportBean {

    public String code;
    public String msg;
    public long time;
    public List<ItemsBean> items;

    public static class ItemsBean {

        public String id;
        public String time;
        public String type;

    }
}
