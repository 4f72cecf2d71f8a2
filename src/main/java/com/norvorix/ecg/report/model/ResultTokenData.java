/*
 * Access token, refresh token and expiry, with the expiry also kept as a string.
 */
package com.norvorix.ecg.report.model;

public class ResultTokenData {

    public String access_token;
    public String expires_in;
    public String refresh_token;
}
