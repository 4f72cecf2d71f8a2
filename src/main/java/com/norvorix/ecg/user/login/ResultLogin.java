package com.norvorix.ecg.user.login;

import com.norvorix.ecg.report.model.ResultTokenData;
import com.norvorix.ecg.report.model.UserInfo;

/**
 * Login response: the token data plus access_id, token_type and the user's profile.
 */
public class ResultLogin {

    public String resultCode;
    public String resultMsg;
    public ResultData resultData;

    public static class ResultData extends ResultTokenData {

        public String access_id;
        public String token_type;
        public UserInfo userInfo;
    }
}
