/*
 * Builds HTTP requests to the report backend with OkGo and hands each server reply to a
 * StringCallback supplied by the caller. Most methods first call Api.doRefreshTokenWork and build
 * the request only inside its onSuccess, so User.access_token is read after the refresh step
 * rather than when the method is called. The upload methods send a multipart file together with a
 * Gson-serialized head carrying the app key, session and version. The GET methods send the same
 * data as flat h_-prefixed query parameters. The methods whose names end in 1 skip the token
 * refresh and identify the person by userId or doctorId instead of a session.
 */
package com.norvorix.ecg.base.api;

import android.app.Activity;

import com.norvorix.ecg.base.ble.DevManager;
import com.norvorix.ecg.report.model.User;
import com.norvorix.ecg.user.login.ReqChangePasswordHead;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportApi {

    /**
     * Posts one file as the multipart field "file", with the JSON head in the field "head". It
     * reads User.access_token at call time and does not refresh it itself; doUploadStaticWork
     * refreshes first and then calls this method. If building the request throws, the exception is
     * printed and swallowed before execute runs, so the callback is never invoked.
     */
    public static void upLoadStatic(StringCallback callback, File file){
        try {
            Gson gson=new Gson();
            ReqChangePasswordHead reqChangePasswordHead=new ReqChangePasswordHead();
            reqChangePasswordHead.app_key="YOUR_APP_KEY";
            // A default Gson instance leaves out null fields, so sign does not appear in the
            // serialized head.
            reqChangePasswordHead.sign=null;
            reqChangePasswordHead.session= User.access_token;
            reqChangePasswordHead.v="1.0";
            String head=gson.toJson(reqChangePasswordHead);
            OkGo.<String>post("https://203.0.113.10:8084/bmholter/data/upload")
                    .tag(null)
                    .params("file", file)
                    .params("head",head)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Refreshes the token and then uploads the file. The local file is deleted only when the
     * reply's resultCode is "200" and the file still exists. Any other code, a reply that is not
     * JSON, or a network error leaves the file on disk.
     */
    public static void doUploadStaticWork(final Activity context, final File file, final String startMessage, final String successMessage, final String failMessage){
        Api.doRefreshTokenWork(context, new RefreshListener() {
            @Override
            public void onSuccess() {
                DevManager.getInstance().getBindMac();
                upLoadStatic(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, okhttp3.Response response) {
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            // optString does not throw when the key is missing, and it turns a
                            // numeric 200 in the reply into the string "200", so both forms pass
                            // the check below.
                            String resultCode=jsonObject.optString("resultCode");
                            if("200".equals(resultCode) && file.exists()){
                                file.delete();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Call call, okhttp3.Response response, Exception e) {
                        // Errors are only printed and the file is kept, so the caller gets no
                        // notice that the upload failed.
                        e.printStackTrace();
                        if (response != null) {
                            response.body();
                        }
                    }
                },file);
            }
        });

        }
    /**
     * After a token refresh, posts a log file with the JSON head and six device and app metadata
     * strings, each sent as its own form field exactly as given. The head is built inside
     * onSuccess, so it carries the session as it stands after the refresh. Exceptions raised while
     * building the request are printed, and the callback is not called.
     */
    public static void upLoadLog(final Activity context, final StringCallback stringCallback, final File file,
                                 final String appVersion,final String boxVersion,final String createTime,
                                 final String deviceMac,final String phoneType,final String systemVersion){
        Api.doRefreshTokenWork(context, new RefreshListener() {
            @Override
            public void onSuccess() {
                try {
                    Gson gson=new Gson();
                    ReqChangePasswordHead reqChangePasswordHead=new ReqChangePasswordHead();
                    reqChangePasswordHead.app_key="YOUR_APP_KEY";
                    reqChangePasswordHead.sign=null;
                    reqChangePasswordHead.session= User.access_token;
                    reqChangePasswordHead.v="1.0";
                    String head=gson.toJson(reqChangePasswordHead);
                    PostRequest  postRequest=OkGo.<String>post("https://203.0.113.10:8084/bmholter/data/log")
                            .tag(null)
                            .params("file", file)
                            .params("head", head)
                            .params("appVersion",appVersion)
                            .params("boxVersion",boxVersion)
                            .params("createTime",createTime)
                            .params("deviceMac",deviceMac)
                            .params("phoneType",phoneType)
                            .params("systemVersion",systemVersion);
                    postRequest.execute(stringCallback);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * After a token refresh, sends month and year unchanged as strings, along with the app key and
     * session as h_app_key and h_session query parameters.
     */
    public static void getMonthList(final Activity context, final StringCallback stringCallback, final String month, final String year){
        Api.doRefreshTokenWork(context, new RefreshListener() {
            @Override
            public void onSuccess() {
                try {
                    String session= User.access_token;
                    GetRequest getRequest = OkGo.<String>get("https://203.0.113.10:8084/bmholter/report/getReportDateByMonth")
                            .tag(null)
                            .params("h_app_key", "YOUR_APP_KEY")
                            .params("h_session",session)
                            .params("month", month)
                            .params("year", year);
                    getRequest.execute(stringCallback);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Sends the same month and year query as getMonthList, but with no token refresh and no
     * session. The person is named by userId, on a doctor path of a different host.
     */
    public static void getMonthList1(final Activity context, final StringCallback stringCallback, final String month, final String year,String userId){
        try {
            GetRequest getRequest = OkGo.<String>get("https://backend.example/bmholter/report/doctor/getReportDateByMonth")
                    .tag(null)
                    .params("h_app_key", "YOUR_APP_KEY")
                    .params("userId", userId )
                    .params("month", month)
                    .params("year", year);
            getRequest.execute(stringCallback);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of a list after a token refresh. currPage and pageSize pass through as
     * strings without being parsed, and unlike the other GETs here it also sends h_v with version
     * 1.0.
     */
    public static void dynamicreportlist(final Activity context, final StringCallback stringCallback, final String currPage, final String pageSize){
        Api.doRefreshTokenWork(context, new RefreshListener() {
            @Override
            public void onSuccess() {
                try {
                    String session= User.access_token;
                    GetRequest getRequest = OkGo.<String>get("https://203.0.113.10:8084/bmholter/report/dynamicreportlist")
                            .tag(null)
                            .params("currPage", currPage)
                            .params("pageSize", pageSize)
                            .params("h_app_key", "YOUR_APP_KEY")
                            .params("h_session",session)
                            .params("h_v", "1.0");
                    getRequest.execute(stringCallback);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests one page of patients without a token refresh, mapping currPage to page, pageSize to
     * size, doctorId to uid and custom to name. Neither the app key nor a session is sent.
     */
    public static void dynamicreportlist1(final Activity context, final StringCallback stringCallback, final String currPage, final String pageSize,final String doctorId,final String custom){
        try {
            GetRequest getRequest = OkGo.<String>get("https://203.0.113.10:8084/doctor/getPatientList")
                    .tag(null)
                    .params("page", currPage)
                    .params("size", pageSize)
                    .params("uid", doctorId)
                    .params("name",custom);
            getRequest.execute(stringCallback);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * After a token refresh, queries by a single date string, passed as given, together with the
     * app key and session.
     */
    public static void getdtreportbydate(final Activity context, final StringCallback stringCallback, final String date){
        Api.doRefreshTokenWork(context, new RefreshListener() {
            @Override
            public void onSuccess() {

                try {
                    String session= User.access_token;
                    GetRequest getRequest = OkGo.<String>get("https://203.0.113.10:8084/bmholter/report/dynamicreportbydate")
                            .tag(null)
                            .params("date", date)
                            .params("h_app_key", "YOUR_APP_KEY")
                            .params("h_session",session);
                    getRequest.execute(stringCallback);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends the same date query by userId, with the app key but no session and no token refresh.
     */
    public static void getdtreportbydate1(final Activity context, final StringCallback stringCallback, final String date,String userId){
        try {
            GetRequest getRequest = OkGo.<String>get("https://backend.example/bmholter/report/doctor/dynamicreportbydate")
                    .tag(null)
                    .params("date", date)
                    .params("h_app_key", "YOUR_APP_KEY")
                    .params("userId",userId);
            getRequest.execute(stringCallback);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
}
