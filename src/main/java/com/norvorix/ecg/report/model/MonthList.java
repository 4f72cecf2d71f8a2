/*
 * Response with a result code, a message and a plain list of strings as its data.
 */
package com.norvorix.ecg.report.model;

import java.util.List;

public class MonthList {

    public String resultCode;
    public String resultMsg;
    public List<String> resultData;
}
