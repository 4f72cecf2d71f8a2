/*
 * Writes and reads a physical-examination record through OkGo. add and update attach a new head
 * holding the app key and current session directly to the caller's ResultDataBean, then serialize
 * the whole bean with Gson as the JSON body. get reads the record by session and get1 reads it by
 * userId with no session. None of these methods refreshes the token first.
 */
package com.norvorix.ecg.base.api;

import com.norvorix.ecg.record.model.TijlResultBean;
import com.norvorix.ecg.report.model.User;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

public class TjjlApi {


    /**
     * A null bean sends no request, and the callback is never called.
     */
    public static void add(StringCallback callback, TijlResultBean.ResultDataBean resultDataBean) {

        if(resultDataBean!=null){
            Gson gson=new Gson();
            // Mutates the caller's bean: any head it held is replaced, and the new head stays set
            // after the call returns.
            resultDataBean.head=new TijlResultBean.ResultDataBean.Head();
            resultDataBean.head.app_key="YOUR_APP_KEY";
            resultDataBean.head.session= User.access_token;

            String json=gson.toJson(resultDataBean);
            try {
                PostRequest postRequest = OkGo.post("https://203.0.113.10:8084/roles/physicalExamination/addPhysicalExamination")
                        .tag(null)
                        .upJson(json);
                postRequest.execute(callback);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Unlike add, this method has no null check. A null bean throws NullPointerException at the
     * head assignment, outside the try block, so the exception reaches the caller.
     */
    public static void update(StringCallback callback, TijlResultBean.ResultDataBean resultDataBean) {
            Gson gson=new Gson();
            resultDataBean.head=new TijlResultBean.ResultDataBean.Head();
            resultDataBean.head.app_key="YOUR_APP_KEY";
            resultDataBean.head.session= User.access_token;
            String json=gson.toJson(resultDataBean);
            try {
                PostRequest postRequest = OkGo.post("https://203.0.113.10:8084/roles/physicalExamination/updatePhysicalExamination")
                        .tag(null)
                        .upJson(json);
                postRequest.execute(callback);

            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Reads the record for the current session, with the app key and access token as query
     * parameters.
     */
    public static void get(StringCallback callback){
        try {
            GetRequest getRequest = OkGo.get("https://203.0.113.10:8084/roles/physicalExamination/getPhysicalExaminationByUserId")
                    .tag(null)
                    .params("h_app_key","YOUR_APP_KEY")
                    .params("h_session", User.access_token);
            getRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the record for the given userId on a doctor path, with the app key and no session.
     */
    public static void get1(StringCallback callback,String userId){
        try {
            GetRequest getRequest = OkGo.get("https://203.0.113.10:8084/doctor/getPhysicalExaminationByUserId")
                    .tag(null)
                    .params("h_app_key","YOUR_APP_KEY")
                    .params("userId", userId);
            getRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
