/*
 * Serializable holders for a JSON reply made of resultCode, resultMsg and one resultData record,
 * which is a person's profile with a nested list of resource records. Every scalar field is a
 * public String with no methods, so whatever builds the object fills the fields directly.
 */
package com.norvorix.ecg.doctor;

import java.io.Serializable;
import java.util.List;

public class DocLogoBean implements Serializable{

    public String resultCode;
    public ResultDataBean resultData;
    public String resultMsg;

    /**
     * Implements Serializable like the outer class, because serializing the outer object also
     * serializes this record and its list items.
     */
    public static class ResultDataBean implements Serializable{
        public String address;
        public String agentId;
        public String agentName;
        public String agentType;
        public String certificatesCard;
        public String certificatesType;
        public String city;
        public String competent;
        public String county;
        public String createTime;
        public String deleteAgentUserResourceList;
        public String employmentTime;
        public String goodAtDisease;
        public String headIon;
        public String hospitalDepartments;
        public String id;
        public String name;
        public String password;
        public String phone;
        public String practiceArea;
        public String province;
        public String qualificationCard;
        public String qualificationType;
        public String remarks;
        public String sex;
        public String status;
        public String uid;
        public String updateTime;
        public String userName;
        public String userNum;
        /**
         * The only non-String field. Its element type also implements Serializable, so the whole
         * list can be written out with the rest of the object.
         */
        public List<AgentUserResourceListBean> agentUserResourceList;

        public static class AgentUserResourceListBean  implements Serializable{
            public String address;
            public String agentUserId;
            public String createTime;
            public String id;
            public String labelType;
            public String resourceType;
            public String updateTime;
        }
    }
}
