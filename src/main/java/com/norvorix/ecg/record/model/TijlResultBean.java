/*
 * Serializable result holder whose resultData lists items of flat strings (tc, tg, hdl, dp, sp,
 * ua, fbg, examination time and dept, ids, timestamps), each with its own pics list and Head. All
 * nested types implement Serializable, since Java serialization needs that of every object
 * reachable from the root.
 */
package com.norvorix.ecg.record.model;

import java.io.Serializable;
import java.util.List;

public class TijlResultBean implements Serializable {

    public String resultCode;
    public String resultMsg;
    public List<ResultDataBean> resultData;

    public static class ResultDataBean implements Serializable {

        public String tc;
        public String tg;
        public String hdl;
        public String dp;
        public String sp;
        public String ua;
        public String fbg;
        public String examinationTime;
        public String examinationDept;
        public String id;
        public String createTime;
        public String updateTime;
        public String userId;
        public List<PicsBean> pics;

        public static class PicsBean implements Serializable{

            public String picAddress;
            public String id;

        }

        /**
         * Unlike the other holders here, Head sits inside each data item rather than on the outer
         * object.
         */
        public Head head;

        public static class Head implements Serializable{

            public String session;
            public String app_key;

        }
    }
}
