/*
 * One content entry of an update, holding app id, text, sort value and id as strings.
 */
package com.norvorix.ecg.report.model.update;

public class UpdaeInfoUpdateContent{
    public String appId;
    public String appContent;
    public String appSort;
    public String id;
}
