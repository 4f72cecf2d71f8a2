/*
 * Token response: a result code and a ResultTokenData holding the token values.
 */
package com.norvorix.ecg.report.model;

public class ResultToken {

    public String resultCode;
    public ResultTokenData resultData;
}
