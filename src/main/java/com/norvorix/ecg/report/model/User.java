/*
 * Holds the session tokens and profile values for the whole process in static fields, so every
 * screen reads and writes one shared copy. Implementing Serializable does not carry these values,
 * because static fields are never serialized. LoginActivity writes userPhone here after a
 * successful login.
 */
package com.norvorix.ecg.report.model;

import com.norvorix.ecg.doctor.DocLogoBean;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable{
    /**
     * Only sex and weight have starting values; every other field stays null until something
     * assigns it.
     */
    public static String sex = "男";
    public static int weight = 60;
    public static String birsday;
    public static String access_id;
    public static String access_id1;
    public static String access_token;
    public static String refresh_token;
    public static String token_type;
    public static String expires_in;
    public static String height;
    public static String rh;
    public static String abo;
    public static String userId;
    public static String userEmail;
    public static String userPhone;
    public static DocLogoBean.ResultDataBean userBean;
    public static List<String> search;
    public static String icon;
    public static String nickname;
}
