/*
 * Describes an available app update: channel, file MD5, version, download url, an update code, and
 * a list of content entries.
 */
package com.norvorix.ecg.report.model.update;

import java.util.List;

public class UpdaeInfoData {
    public String channel;
    public String fileMd5;
    public int id;
    public int title;
    public String version;
    public List<UpdaeInfoUpdateContent> contents;
    public String appKey;
    public String url;
    public int updCode;
}
