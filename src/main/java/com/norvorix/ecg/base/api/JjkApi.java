/*
 * Sends the emergency contact card calls. add and update post a JjkAddBean as JSON with the app
 * key and the current session token in its head, and get sends both as query parameters. Failures
 * while building or sending are printed and not passed to the callback.
 */
package com.norvorix.ecg.base.api;

import com.norvorix.ecg.record.model.JjkAddBean;
import com.norvorix.ecg.report.model.User;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

public class JjkApi {
    /**
     * 添加急救卡
     *
     * @param stringCallback
     * @param contactName
     * @param contactPhone
     */
    public static void add(StringCallback stringCallback,String contactName,String contactPhone) {
        Gson gson = new Gson();
        // Only contactName and contactPhone are set besides the head; no id is set here, unlike in
        // update.
        JjkAddBean rc = new JjkAddBean();

        rc.head = new JjkAddBean.Head();
        rc.head.app_key = Api.APP_KEY;
        rc.head.session = User.access_token;

        rc.contactName = contactName;
        rc.contactPhone = contactPhone;

        String s = gson.toJson(rc);

        try {
            PostRequest stringPostRequest = OkGo.post("https://203.0.113.10:8084/roles/emergencyContact/addEmergencyContact")
                    .tag(null)
                    .upJson(s);

            stringPostRequest.execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新急救卡
     *
     * @param stringCallback
     * @param id
     * @param contactName
     * @param contactPhone
     */
    public static void update(StringCallback stringCallback, String id,String contactName,String contactPhone) {
        Gson gson = new Gson();
        JjkAddBean rc = new JjkAddBean();

        rc.head = new JjkAddBean.Head();
        rc.head.app_key = Api.APP_KEY;
        rc.head.session = User.access_token;

        rc.contactName = contactName;
        rc.contactPhone = contactPhone;

        // id names the existing contact to change; Gson's default settings leave a null id out of
        // the JSON.
        rc.id = id;
        String s = gson.toJson(rc);

        try {
            PostRequest stringPostRequest = OkGo.post("https://203.0.113.10:8084/roles/emergencyContact/updateEmergencyContact")
                    .tag(null)
                    .upJson(s);

            stringPostRequest.execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取急救卡
     */
    public static void get(StringCallback stringCallback) {
        try {
            // Reads the card for the session's user, so it depends on User.access_token being
            // current.
            GetRequest stringGetRequest = OkGo.get("https://203.0.113.10:8084/roles/emergencyContact/getFirstAidCard")
                    .tag(null)
                    .params("h_app_key", Api.APP_KEY)
                    .params("h_session", User.access_token);
            stringGetRequest.execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
