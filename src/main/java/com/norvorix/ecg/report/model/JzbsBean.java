/*
 * Serializable holder of the id, recordId, diaease and relationship strings, plus creation and
 * update times as strings.
 */
package com.norvorix.ecg.report.model;

import java.io.Serializable;

public class JzbsBean implements Serializable {

    public String id;
    public String recordId;
    public String diaease;
    public String relationship;
    public String createTime;
    public String updateTime;
}
