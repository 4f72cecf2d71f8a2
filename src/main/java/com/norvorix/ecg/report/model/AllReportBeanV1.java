/*
 * Response shape for a report list whose entries sit one level down in resultData.datas; each
 * entry holds type, two ids, update time, update user and report, all strings.
 */
package com.norvorix.ecg.report.model;

import java.util.List;

public class AllReportBeanV1 {

    public String resultCode;
    public String resultMsg;
    public ResultData resultData;

    public static class ResultData {
        public List<ItemsBean> datas;
    }

    public static class ItemsBean {

        public String type;
        public String s_id;
        public String ho_id;
        public String p_updateTime;
        public String p_updateUser;
        public String ho_report;
    }
}
