/*
 * Same entry fields as AllReportBeanV1, but resultData is the entry list itself rather than a
 * wrapper object, so the nested ResultData type plays no part in these fields.
 */
package com.norvorix.ecg.report.model;

import java.util.List;

public class AllReportBeanV2 {

    public String resultCode;
    public String resultMsg;
    public List<ItemsBean> resultData;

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
