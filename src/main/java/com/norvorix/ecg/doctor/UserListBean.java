/*
 * Response shape with a result code, a message and a list of user rows, where every field is a
 * String. UserListAdapter reads userName, userHeadIcon, seeStatus and userUid from each row.
 */
package com.norvorix.ecg.doctor;

import java.util.List;

public class UserListBean {

    public String resultCode;
    public String resultMsg;
    public List<ResultDataBean> resultData;

    public static class ResultDataBean {
        public String id;
        public String userUid;
        public String userName;
        public String userPhone;
        public String userHeadIcon;
        public String status;
        public String agentUserUid;
        public String agentUserName;
        public String createTime;
        public String updateTime;
        public String seeStatus;
    }


}
