/*
 * JSON body with a head object holding app_key and a body object holding email and password.
 */
package com.norvorix.ecg.user.login;

/**
 * JSON body of the e-mail registration.
 */
public class ReqRegisterHead {

    public Head head;
    public Body body;

    public static class Head {

        public String app_key;
    }

    public static class Body {

        public String email;
        public String password;
    }
}
