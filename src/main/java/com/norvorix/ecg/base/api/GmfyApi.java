/*
 * Wraps the server calls for allergy notes, physical examination data, and medical and visit
 * records. The add and update calls serialise a GmfyAddBean with Gson and post it as JSON, with
 * the app key and User.access_token in its head. The get calls send the key and, where used, the
 * token as query parameters. Methods that send a session read User.access_token when they build
 * the request, so a refresh through Api.doRefreshTokenWork must finish first for the new token to
 * be sent. Results arrive only through the given StringCallback.
 */
package com.norvorix.ecg.base.api;

import com.norvorix.ecg.record.model.GmfyAddBean;
import com.norvorix.ecg.report.model.User;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

public class GmfyApi {
    /**
     * 添加过敏反应
     *
     * @param stringCallback
     * @param anaphylaxis
     */
    public static void add(StringCallback stringCallback, String anaphylaxis) {
        // A new bean is made on each call, so no state carries over between requests. Only the
        // head and anaphylaxis are filled, and Gson's defaults leave null fields out of the JSON.
        Gson gson = new Gson();
        GmfyAddBean rc = new GmfyAddBean();

        rc.head = new GmfyAddBean.Head();
        rc.head.app_key = Api.APP_KEY;
        rc.head.session = User.access_token;

        rc.anaphylaxis = anaphylaxis;

        String s = gson.toJson(rc);

        // Exceptions thrown while building or queueing the request are printed and swallowed, so
        // the callback never hears of them.
        try {
            PostRequest stringPostRequest = OkGo.post("https://203.0.113.10:8084/roles/medicalRecord/addMedicalRecord")
                    .tag(null)
                    .upJson(s);

            stringPostRequest.execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新过敏反应
     *
     * @param stringCallback
     * @param anaphylaxis
     */
    public static void update(StringCallback stringCallback, String anaphylaxis) {
        // Same body as add, with no id, posted to the update path.
        Gson gson = new Gson();
        GmfyAddBean rc = new GmfyAddBean();

        rc.head = new GmfyAddBean.Head();
        rc.head.app_key = Api.APP_KEY;
        rc.head.session = User.access_token;

        rc.anaphylaxis = anaphylaxis;
        String s = gson.toJson(rc);

        try {
            PostRequest stringPostRequest = OkGo.post("https://203.0.113.10:8084/roles/medicalRecord/updateMedicalRecord")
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
            // The token goes in the query string rather than in a JSON head, unlike the post
            // calls.
            GetRequest stringGetRequest = OkGo.get("https://203.0.113.10:8084/roles/physicalExamination/getPhysicalExaminationByUserId")
                    .tag(null)
                    .params("h_app_key", Api.APP_KEY)
                    .params("h_session", User.access_token);
            stringGetRequest.execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 病历
     */
    public static void getYljl(StringCallback stringCallback) {
        try {
            GetRequest stringGetRequest = OkGo.get("https://203.0.113.10:8084/roles/medicalRecord/getMedicalRecordByUserId")
                    .tag(null)
                    .params("h_app_key", Api.APP_KEY)
                    .params("h_session", User.access_token);
            stringGetRequest.execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 病历
     */
    public static void getYljl1(StringCallback stringCallback, String userid) {
        try {
            // Doctor-side variant: looks up by the given userId and sends no session parameter.
            GetRequest stringGetRequest = OkGo.get("https://203.0.113.10:8084/doctor/getMedicalRecordByUserId")
                    .tag(null)
                    .params("h_app_key", Api.APP_KEY)
                    .params("userId", userid);
            stringGetRequest.execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 病历详情
     */
    public static void getJzjl(StringCallback stringCallback, String id) {
        try {
            // medicalRecordId picks the record whose visits are listed; getJzjl1 asks the doctor
            // path with the same parameters.
            GetRequest stringGetRequest = OkGo.get("https://203.0.113.10:8084/roles/medicalRecord/getVisitingRecordBymedicalRecordId")
                    .tag(null)
                    .params("h_app_key", Api.APP_KEY)
                    .params("h_session", User.access_token)
                    .params("medicalRecordId", id);
            stringGetRequest.execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 病历详情
     */
    public static void getJzjl1(StringCallback stringCallback, String id) {
        try {
            GetRequest stringGetRequest = OkGo.get("https://203.0.113.10:8084/doctor/getVisitingRecordBymedicalRecordId")
                    .tag(null)
                    .params("h_app_key", Api.APP_KEY)
                    .params("h_session", User.access_token)
                    .params("medicalRecordId", id);
            stringGetRequest.execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 就诊记录详情-药
     */

    public static void getJzjlYY(StringCallback stringCallback, String id) {
        try {
            // Keyed by visitingRecordId, unlike getJzjl, which uses medicalRecordId.
            GetRequest stringGetRequest = OkGo.get("https://203.0.113.10:8084/roles/medicalRecord/getVisitingRecordMedicationByvisitingRecordId")
                    .tag(null)
                    .params("h_app_key", Api.APP_KEY)
                    .params("h_session", User.access_token)
                    .params("visitingRecordId", id);
            stringGetRequest.execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
