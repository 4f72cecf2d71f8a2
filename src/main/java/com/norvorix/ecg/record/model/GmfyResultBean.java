/*
 * Result holder with resultCode and resultMsg strings plus a nested ResultDataBean whose only
 * field is an id string.
 */
package com.norvorix.ecg.record.model;

public class GmfyResultBean {

    /**
     * resultCode : 200
     * resultMsg : 操作成功
     * resultData : {"id":"1"}
     */

    public String resultCode;
    public String resultMsg;
    public ResultDataBean resultData;

    public static class ResultDataBean {
        /**
         * id : 1
         */

        public String id;
    }
}
