/*
 * Result holder whose single resultData object has id, userId, timestamps and an anaphylaxis
 * string, plus lists of JzbsBean family diseases and JzjlAddBean visiting records.
 */
package com.norvorix.ecg.record.model;

import com.norvorix.ecg.report.model.JzbsBean;

import java.util.List;

public class YljlResultBean {

    public String resultCode;
    public String resultMsg;
    public YljlResultBean.ResultDataBean resultData;

    public static class ResultDataBean {

        public String id;
        public String userId;
        public String createTime;
        public String updateTime;
        public String anaphylaxis;
        public List<JzbsBean> familyDiseases;
        public List<JzjlAddBean> visitingRecords;
    }
}
