/*
 * Plain public-field holder with no behavior: a nested Head carries session and app_key strings
 * next to flat id, recordId, diaease, anaphylaxis and relationship strings.
 */
package com.norvorix.ecg.record.model;

public class GmfyAddBean {

    /**
     * id :
     * recordId : 1
     * diaease : 特应性皮炎、过敏性鼻炎、过敏性哮喘（支气管哮喘）
     * anaphylaxis : false
     * relationship : 父亲
     */

    public Head head;

    public static class Head {
        public String session;
        public String app_key;

    }

    public String id;
    public String recordId;
    public String diaease;
    public String anaphylaxis;
    public String relationship;
}
