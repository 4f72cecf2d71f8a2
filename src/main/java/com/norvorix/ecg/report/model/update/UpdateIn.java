/*
 * Update-check response that wraps an UpdaeInfoData together with the result code and message.
 */
package com.norvorix.ecg.report.model.update;

public class UpdateIn {

    public String resultCode;
    public UpdaeInfoData resultData;
    public String resultMsg;
}
