/*
 * Result holder whose resultData is a list of JzjlAddBean entries, next to resultCode and
 * resultMsg.
 */
package com.norvorix.ecg.record.model;

import java.util.List;

public class JzjlResultBean {

    /**
     * resultCode : 200
     * resultMsg : 操作成功
     * resultData : []
     */

    public String resultCode;
    public String resultMsg;
    public List<JzjlAddBean> resultData;


}
