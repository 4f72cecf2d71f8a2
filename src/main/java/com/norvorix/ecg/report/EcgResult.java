/*
 * Plain data holder pairing a result code string with integer result values.
 */
package com.norvorix.ecg.report;

import java.util.List;

public class EcgResult {
    public String resultCode;
    public List<Integer> resultData;

}
