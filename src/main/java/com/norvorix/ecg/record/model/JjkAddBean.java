/*
 * Holds a session and app_key Head alongside id, contactName and contactPhone strings, with no
 * behavior.
 */
package com.norvorix.ecg.record.model;

public class JjkAddBean  {

    public Head head;

    public static class Head {

        public String session;
        public String app_key;

    }

    public String id;
    public String contactName;
    public String contactPhone;

}
