/*
 * Sends family disease history calls, reusing GmfyAddBean as the JSON body with the app key and
 * session token in its head. add has a short form that forwards a null recordId, which Gson's
 * defaults leave out of the body. Its long form names the medical record to add to. Errors while
 * building or queueing a request are printed, not passed to the callback.
 */
package com.norvorix.ecg.base.api;

import com.norvorix.ecg.record.model.GmfyAddBean;
import com.norvorix.ecg.report.model.User;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

public class JzbsApi {
    /**
     * 添加家族病史
     *
     * @param stringCallback
     * @param relationship
     * @param disease
     */
    public static void add(StringCallback stringCallback, String relationship, String disease) {
        // Because the null recordId is dropped from the JSON, the server gets only the head,
        // relationship and disease.
        add(stringCallback, relationship, disease, null);
    }

    /** recordId: the medical record to add to (the doctor's screens have no session). */
    public static void add(StringCallback stringCallback, String relationship, String disease, String recordId) {
        Gson gson = new Gson();
        GmfyAddBean rc = new GmfyAddBean();

        rc.head = new GmfyAddBean.Head();
        rc.head.app_key = Api.APP_KEY;
        rc.head.session = User.access_token;

        rc.relationship = relationship;
        rc.diaease = disease;
        rc.recordId = recordId;

        String s = gson.toJson(rc);

        try {
            PostRequest stringPostRequest = OkGo.post("https://203.0.113.10:8084/roles/familyDisease/addFamilyDisease")
                    .tag(null)
                    .upJson(s);

            stringPostRequest.execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新家族病史
     *
     * @param stringCallback
     * @param relationship
     * @param disease
     */
    public static void update(StringCallback stringCallback, String id, String relationship, String disease) {
        Gson gson = new Gson();
        GmfyAddBean rc = new GmfyAddBean();

        rc.head = new GmfyAddBean.Head();
        rc.head.app_key = Api.APP_KEY;
        rc.head.session = User.access_token;

        rc.relationship = relationship;
        rc.diaease = disease;
        // id picks the entry to change; recordId is not set here.
        rc.id = id;
        String s = gson.toJson(rc);

        try {
            PostRequest stringPostRequest = OkGo.post("https://203.0.113.10:8084/roles//familyDisease/updateFamilyDisease")
                    .tag(null)
                    .upJson(s);

            stringPostRequest.execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取体检信息
     */
    public static void get(StringCallback stringCallback) {
        try {
            // Posts nothing; it fetches from the same physical examination path, with the same
            // parameters, as GmfyApi.get.
            GetRequest stringGetRequest = OkGo.get("https://203.0.113.10:8084/roles/physicalExamination/getPhysicalExaminationByUserId")
                    .tag(null)
                    .params("h_app_key", Api.APP_KEY)
                    .params("h_session", User.access_token);
            stringGetRequest.execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
