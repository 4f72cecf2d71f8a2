/*
 * Sends GET requests that delete one picture from a physical-exam, medication or visit record,
 * each identified by a url and a record id. The app key and the static User.access_token go as
 * h_app_key and h_session query parameters, and the response goes to the caller's callback.
 * Exceptions raised while building the request are printed, not rethrown.
 */
package com.norvorix.ecg.base.api;

import com.norvorix.ecg.report.model.User;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

public class PhotoApi {
    //删除图片 体检记录
    public static void deleteTjjl(StringCallback callback, String url, String id) {
        try {

            // The session is read when the method runs, so the request carries whatever token User
            // holds at that moment.
            OkGo.<String>get("https://203.0.113.10:8084/roles/physicalExamination/deletePhysicalExaminationReportPic").tag(null)
                    .params("h_app_key", "YOUR_APP_KEY")
                    .params("h_session", User.access_token)
                    .params("url", url)
                    .params("id", id)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除图片 用药记录
    public static void deleteYyjl(StringCallback callback, String url, String id) {
        try {
            OkGo.<String>get("https://203.0.113.10:8084/roles/medicalRecord/deleteVisitingRecordMedicationPic").tag(null)

                    .params("h_app_key", "YOUR_APP_KEY")
                    .params("h_session", User.access_token)
                    .params("url", url)
                    .params("id", id)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //删除图片 就诊记录
    public static void deleteJzjl(StringCallback callback, String url, String id) {
        try {
            OkGo.<String>get("https://203.0.113.10:8084/roles/medicalRecord/deleteVisitingRecordPic").tag(null)

                    .params("h_app_key", "YOUR_APP_KEY")
                    .params("h_session", User.access_token)
                    .params("url", url)
                    .params("id", id)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





}
