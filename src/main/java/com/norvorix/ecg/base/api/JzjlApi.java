/*
 * Sends visit record add and update calls and a physical examination read. add and update take a
 * bean built by the caller, overwrite its head with the app key and current token, and post it as
 * JSON. A null bean means nothing is sent and the callback is never called.
 */
package com.norvorix.ecg.base.api;

import com.norvorix.ecg.record.model.JzjlAddBean;
import com.norvorix.ecg.report.model.User;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

public class JzjlApi {
    /**
     * 添加就诊记录
     *
     * @param stringCallback
     * @param jzjlAddBean
     */
    public static void add(StringCallback stringCallback,JzjlAddBean jzjlAddBean) {
        if (jzjlAddBean != null) {
            Gson gson = new Gson();

            // A fresh Head replaces whatever the caller put there, and the change stays on the
            // caller's object after the call.
            jzjlAddBean.head = new JzjlAddBean.Head();
            jzjlAddBean.head.app_key = Api.APP_KEY;
            jzjlAddBean.head.session = User.access_token;

            String s = gson.toJson(jzjlAddBean);

            try {
                PostRequest stringPostRequest = OkGo.post("https://203.0.113.10:8084/roles/medicalRecord/addVisitingRecord")
                        .tag(null)
                        .upJson(s);

                stringPostRequest.execute(stringCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新就诊记录
     *
     * @param stringCallback
     * @param jzjlAddBean
     */
    public static void update(StringCallback stringCallback,JzjlAddBean jzjlAddBean) {
        if (jzjlAddBean != null) {
            Gson gson = new Gson();

            jzjlAddBean.head = new JzjlAddBean.Head();
            jzjlAddBean.head.app_key = Api.APP_KEY;
            jzjlAddBean.head.session = User.access_token;

            // Serialised after the head is set, so the body carries User.access_token as it stands
            // at this call. Which record changes depends on what the caller put in the bean.
            String s = gson.toJson(jzjlAddBean);

            try {
                PostRequest stringPostRequest = OkGo.post("https://203.0.113.10:8084/roles/medicalRecord/updateVisitingRecord")
                        .tag(null)
                        .upJson(s);

                stringPostRequest.execute(stringCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 获取体检信息
     */
    public static void get(StringCallback stringCallback) {
        try {
            // Same path and query parameters as GmfyApi.get; the token is read when the request is
            // built.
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
