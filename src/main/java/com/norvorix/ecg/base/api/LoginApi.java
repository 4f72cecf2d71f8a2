/*
 * Wraps the app's HTTP calls for login, verification codes, account changes, doctor profile,
 * service and report lists, medical advice and image uploads. Each request is built with OkGo and
 * sent asynchronously, and the caller's StringCallback receives the raw response string. Bodies
 * are either form parameters, often with a Gson-serialized head object carrying the app key and
 * version, or a JSON body from a request bean sent through upJson. Session-bearing calls read the
 * static User.access_token when they run, and loginOnSuccess fills that field and the other token
 * fields from a login response, persists them through UserMrg and routes to the next screen.
 * getAge is a standalone helper that computes whole years from a birth date.
 */
package com.norvorix.ecg.base.api;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import com.norvorix.ecg.base.ble.DevManager;
import com.norvorix.ecg.doctor.SaveYizhuBean;
import com.norvorix.ecg.doctor.MainActivity2;
import com.norvorix.ecg.doctor.UpdateBean;
import com.norvorix.ecg.report.model.ReqUpdateInfo;
import com.norvorix.ecg.report.model.ReqUpdateInfoHead;
import com.norvorix.ecg.report.model.User;
import com.norvorix.ecg.user.UpLoadInfoActivity;
import com.norvorix.ecg.user.UserMrg;
import com.norvorix.ecg.user.login.ReqLoginHead;
import com.norvorix.ecg.user.login.ReqLoginHead1;
import com.norvorix.ecg.user.login.ReqRegisterHead;
import com.norvorix.ecg.user.login.ReqWifiHead;
import com.norvorix.ecg.user.login.ResultLogin;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.permissions.ActivityPermissionsListener;
import com.calnovo.baselibrary.permissions.PermissionsManager;
import com.calnovo.baselibrary.util.ToastUitl;
import com.calnovo.baselibrary.util.ToastUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class LoginApi {

    /**
     * Prefix joined to icon paths from the login response that do not already start with "http",
     * so a relative path becomes a full image address.
     */
    public static final String icon_head = "https://images.ecgservice.example/";

    //发照片
    public static void upPhoto(StringCallback callback, File file) {
        // The head object is serialized to a JSON string and sent as one form field next to the
        // file, so the server gets form data rather than a JSON body.
        Gson gson = new Gson();
        ReqUpdateInfoHead head = new ReqUpdateInfoHead();
        head.app_key = "YOUR_APP_KEY";

        // Read from the static User.access_token when this runs, so the request carries whichever
        // token was stored last, for example by loginOnSuccess.
        head.session = User.access_token;
        head.v = "1.0";
        try {
            // execute enqueues the request asynchronously; the catch covers only exceptions thrown
            // while building or enqueuing, which are printed rather than rethrown to the caller.
            OkGo.<String>post("https://203.0.113.10:8084/users/center/upload/head").tag(null)
                    .params("photo",file )
                    .params("head", gson.toJson(head))
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //上传头像
    public static void upPhoto1(StringCallback callback, File file) {
        try {
            // Sends only the file, with no head, app key or session, unlike upPhoto and upImage.
            OkGo.<String>post("https://203.0.113.10:8084/file/uploadImage").tag(null)
                    .params("picFile",file)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //上传图片
    public static void upImage(StringCallback callback, File file) {
        // Same head as upPhoto but without a version field; the picture goes in the picFile field
        // instead of photo.
        Gson gson = new Gson();
        ReqUpdateInfoHead head = new ReqUpdateInfoHead();
        head.app_key = "YOUR_APP_KEY";
        head.session = User.access_token;
        try {
            OkGo.<String>post("https://203.0.113.10:8084/roles/file/uploadImage").tag(null)
                    .params("picFile",file )
                    .params("head", gson.toJson(head))
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取登录验证码
    public static void getCode(StringCallback callback, String phoneNumber) {
        try {
            // The head is a fixed literal string rather than a serialized object; phoneNumber
            // travels as a separate form field.
            OkGo.<String>post("https://203.0.113.10:8084/sendSMS").tag(null)
                    .params("head","{'app_key':'YOUR_APP_KEY','v':'1.0'}")
                    .params("phoneNumber",phoneNumber)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取验证码
    public static void getCode1(StringCallback callback, String mobile ,String type) {
        try {
            // Gson skips null fields by default, so only mobile and type appear in the JSON body;
            // no app key is set here.
            Gson gson = new Gson();
            ReqLoginHead1 head = new ReqLoginHead1();
            head.mobile = mobile;
            head.type = type;
            String s = gson.toJson(head);
            OkGo.<String>post("https://203.0.113.10:8084/doctor/getSMSCode").tag(null)
                    .upJson(s)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //登录
    public static void login(StringCallback callback, String code, String sign, String sign_method, String phoneNumber, String timestamp, String username) {
        // sign and sign_method come from the caller unchanged; code, phone number, timestamp and
        // username travel as separate form fields beside the head JSON.
        Gson gson = new Gson();
        ReqLoginHead head = new ReqLoginHead();
        head.app_key = "YOUR_APP_KEY";
        head.sign = sign;
        head.sign_method = sign_method;
        head.v = "1.0";
        try {
            OkGo.<String>post("https://203.0.113.10:8084/login").tag(null)
                    .params("head", gson.toJson(head))
                    .params("code",code)
                    .params("phoneNumber",phoneNumber)
                    .params("timestamp",timestamp)
                    .params("username",username)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //医生登录
    public static void login1(StringCallback callback, String password ,   String userName) {
        try {
            // Uses GET, so userName and password are appended as query parameters rather than sent
            // in a body.
            OkGo.<String>get("https://203.0.113.10:8084/doctor/login").tag(null)
                    .params("password",password)
                    .params("userName",userName)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //用户信息
    public static void getUserInfo(StringCallback callback, String userId) {
        try {
            // Looks up bound user information with userId as the only query parameter.
            OkGo.<String>get("https://203.0.113.10:8084/doctor/getBoundUserInfoByUserId").tag(null)
                    .params("userId",userId)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //通知列表
    public static void getNews(StringCallback callback, String agentUserId, String newsType, String page, String size) {
        try {
            // page and size are passed through as strings exactly as given; no defaults or range
            // checks are applied here.
            OkGo.<String>get("https://203.0.113.10:8084/doctor/getAgentUserNews").tag(null)
                    .params("agentUserId",agentUserId)
                    .params("newsType",newsType)
                    .params("page",page)
                    .params("size",size)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //通知列表
    public static void getNews1(StringCallback callback, String userId, String topicId, String page, String size) {
        try {
            // Goes to a different host than the other calls and filters by user and topic with the
            // same page and size paging.
            OkGo.<String>get("https://test3.ecgservice.example/message/notify/list").tag(null)
                    .params("topicId",topicId)
                    .params("userId",userId)
                    .params("page",page)
                    .params("size",size)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //动态   心电报告列表
    public static void dynamicreportlist2(Activity activity, StringCallback callback, String page, String size, String userId ,String type) {
        // No try/catch here, so an exception while building the request reaches the caller; the
        // type argument is sent as unscrambleTime, and the app key and version go as h_app_key and
        // h_v query parameters instead of a head object.
        OkGo.<String>get("https://203.0.113.10:8083/verificationServiceLogs/getVerificationServiceLogsReportPageByUserId").tag(null)
                .params("page",page)
                .params("size",size)
                .params("h_app_key","YOUR_APP_KEY")
                .params("userId",userId)
                .params("unscrambleTime",type)
                .params("h_v","1.0")

                .execute(callback);

    }


    //服务列表
    public static void getServerList(StringCallback callback, String doctorId, String page, String size) {
        try {
            // Paging is by doctorId with page and size as query parameters.
            OkGo.<String>get("https://203.0.113.10:8084/doctor/getDoctorServicePage").tag(null)
                    .params("doctorId",doctorId)
                    .params("page",page)
                    .params("size",size)
                    .execute(callback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //服务详情列表
    public static void getServerDetialsList(Activity activity, StringCallback callback, String doctorId, String verificationTime, String page, String size) {
                try {
                    // verificationTime narrows the doctor's service entries beside the paging
                    // parameters.
                    OkGo.<String>get("https://203.0.113.10:8084/doctor/getDoctorServiceInfoListByDoctorId").tag(null)
                            .params("doctorId",doctorId)
                            .params("verificationTime",verificationTime)
                            .params("page",page)
                            .params("size",size)
                            .execute(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }

    }

    //心电报告列表
    public static void getReportList(Activity activity,StringCallback callback, String doctorId, String page, String size, String status,String userId,String type) {

        try {
            // status, userId and type narrow the list beside doctorId and paging; all are sent as
            // query parameters.
            OkGo.<String>get("https://203.0.113.10:8084/doctor/getVerificationServiceLogsPage").tag(null)
                    .params("doctorId",doctorId)
                    .params("page",page)
                    .params("size",size)
                    .params("type",type)
                    .params("status",status)
                    .params("userId",userId)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //保存医嘱
    public static void saveYizhu(StringCallback callback, SaveYizhuBean bean) {
        // The whole SaveYizhuBean is serialized and posted as the JSON body, so its field names
        // become the JSON keys.
        Gson gson = new Gson();
        String s = gson.toJson(bean);
        try {
            OkGo.<String>post("https://203.0.113.10:8084/doctor/saveMedicalAdviceById").tag(null)
                    .upJson(s)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取医嘱
    public static void getYizhu(StringCallback callback, String id) {
        try {
            // Reads one service-log record by id with a GET.
            OkGo.<String>get("https://203.0.113.10:8084/doctor/getVerificationServiceLogsInfoById").tag(null)
                    .params("id",id)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取医院
    public static void getHospitals(StringCallback callback) {
        try {
            OkGo.<String>get("https://203.0.113.10:8084/doctor/getHospitalList").tag(null)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //更新用户信息
    public static void updateUserInfo(StringCallback callback, String agentId,String competent,String goodAtDisease,String headIon, String hospitalDepartments, String uid, String name, String phone, String sex) {
        try {

            // Each argument is copied one-to-one into UpdateBean and posted as a JSON body; null
            // arguments are left out because Gson drops null fields by default.
            Gson gson = new Gson();
            UpdateBean bean = new UpdateBean();
            bean.agentId = agentId;
            bean.competent = competent;
            bean.goodAtDisease = goodAtDisease;
            bean.headIon = headIon;
            bean.hospitalDepartments = hospitalDepartments;
            bean.uid = uid;
            bean.name = name;
            bean.phone = phone;
            bean.sex = sex;

            OkGo.<String>post("https://203.0.113.10:8084/doctor/updateAgentUser").tag(null).upJson(gson.toJson(bean))
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    //注册
    public static void register(StringCallback callback, String email, String password) {
        // Nested head and body: the app key sits in head, while email and password sit in body.
        Gson gson = new Gson();
        ReqRegisterHead head = new ReqRegisterHead();
        head.head = new ReqRegisterHead.Head();
        head.head.app_key = "YOUR_APP_KEY";
        head.body = new ReqRegisterHead.Body();
        head.body.email = email;
        head.body.password = password;
        String s = gson.toJson(head);

        try {
            OkGo.<String>post("https://203.0.113.10:8084/registerEmail").tag(null)
                    .upJson(s)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //上传wifi的mac
    public static void upLoadWifiState(StringCallback callback, String mac, String upTime) {
        // The app key and session sit in the nested head, while mac and upTime are top-level keys.
        Gson gson = new Gson();
        ReqWifiHead head = new ReqWifiHead();
        head.head = new ReqWifiHead.Head();
        head.head.app_key = "YOUR_APP_KEY";
        head.head.session = User.access_token;
        head.mac = mac;
        head.upTime = upTime;
        String s = gson.toJson(head);
        try {
            OkGo.<String>post("https://203.0.113.10:8084/bmholter/ga/upWifi").tag(null) .upJson(s).execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //退出登录
    public static void loginoff(StringCallback callback,  String code) {
        // Unlike the other ReqLoginHead1 requests, this one nests a ReqLoginHead carrying the app
        // key and session, with code beside it.
        Gson gson = new Gson();
        ReqLoginHead1 head  = new ReqLoginHead1();
        head.head = new ReqLoginHead();
        head.head.app_key = "YOUR_APP_KEY";
        head.head.session = User.access_token;
        head.code = code;
        String s = gson.toJson(head);
        try {
            OkGo.<String>post("https://203.0.113.10:8084/service-marine/center/cancel").tag(null)
                    .upJson(s)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //验证码验证
    public static void yanzheng(StringCallback callback, String code , String mobile,String userId) {
        // Builds the same code, mobile and userId body as zhuxiao and huanbang; only the endpoint
        // differs.
        Gson gson = new Gson();
        ReqLoginHead1 head  = new ReqLoginHead1();

        head.code = code;
        head.mobile = mobile;
        head.userId = userId;

        String s = gson.toJson(head);
        try {
            OkGo.<String>post("https://203.0.113.10:8084/doctor/verificationPhone").tag(null)
                    .upJson(s)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //注销账号
    public static void zhuxiao(StringCallback callback, String code , String mobile,String userId) {
        Gson gson = new Gson();
        ReqLoginHead1 head = new ReqLoginHead1();

        head.code = code;
        head.mobile = mobile;
        head.userId = userId;

        String s = gson.toJson(head);
        try {
            OkGo.<String>post("https://203.0.113.10:8084/doctor/cancellation").tag(null)
                    .upJson(s)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //检查绑定用户
    public static void chakan(StringCallback callback, String id) {
        // Only id is set, so the JSON body holds just that key.
        Gson gson = new Gson();
        ReqLoginHead1 head = new ReqLoginHead1();

        head.id = id;

        String s = gson.toJson(head);
        try {
            OkGo.<String>post("https://203.0.113.10:8084/doctor/checkBindingUser").tag(null)
                    .upJson(s)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //修改密码
    public static void changepass(StringCallback callback, String code, String mobile, String passWord) {
        // The body carries code, mobile and passWord; no session or user id is included.
        Gson gson = new Gson();
        ReqLoginHead1 head = new ReqLoginHead1();

        head.code = code;
        head.mobile = mobile;
        head.passWord = passWord;

        String s = gson.toJson(head);
        try {
            OkGo.<String>post("https://203.0.113.10:8084/doctor/modifyWord").tag(null)
                    .upJson(s)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //换绑手机号
    public static void huanbang(StringCallback callback, String code, String mobile,String userId ) {
        Gson gson = new Gson();
        ReqLoginHead1 head = new ReqLoginHead1();
        head.code = code;
        head.mobile = mobile;
        head.userId = userId;

        String s = gson.toJson(head);
        try {
            OkGo.<String>post("https://203.0.113.10:8084/doctor/changePhone").tag(null)
                    .upJson(s)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a login response and, when resultData is present and resultCode is the string "200",
     * stores the tokens and profile in static User fields, persists them and opens the next
     * screen. Any other response dismisses the HUD, re-enables loginBtn and shows an error toast,
     * leaving the activity open for another attempt.
     */
    public static void loginOnSuccess(String result, Activity activity, Button loginBtn, KProgressHUD hud){
        // Gson returns null for an empty input string, which the null check below treats as a
        // failed login.
        ResultLogin resultLogin = new Gson().fromJson(result, ResultLogin.class);

        if(resultLogin!=null&&resultLogin.resultData!=null){
            // Comparing with the literal first avoids a NullPointerException when resultCode is
            // missing.
            if("200".equals(resultLogin.resultCode)){

                // These assignments come before the UserMrg save calls, which take no arguments,
                // so those calls can only act on the static User state set here.
                User.access_token = resultLogin.resultData.access_token;
                User.refresh_token = resultLogin.resultData.refresh_token;
                User.access_id = resultLogin.resultData.access_id;
                User.expires_in = resultLogin.resultData.expires_in;
                User.token_type = resultLogin.resultData.token_type;

                UserMrg.saveToken();
                UserMrg.saveAccssId();

                // Locale language "zh" selects the phone number as the stored identity, and any
                // other language uses the email, so User.userPhone or User.userEmail needs to be
                // set before this call.
                if (activity.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                    UserMrg.addPhone(User.userPhone);
                } else {
                    UserMrg.addEmail(User.userEmail);
                }


                // A null sex routes to UpLoadInfoActivity; only birthday, height, nickname, sex
                // and userId are copied in this branch, while weight and icon are not.
                if(resultLogin.resultData.userInfo.sex==null){
                    User.birsday = resultLogin.resultData.userInfo.birthday;
                    User.height = resultLogin.resultData.userInfo.height;
                    User.nickname = resultLogin.resultData.userInfo.nickname;
                    User.sex = resultLogin.resultData.userInfo.sex;
                    User.userId = resultLogin.resultData.userInfo.userId;

                    if (activity.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                        UserMrg.savePhone();
                    } else {
                        UserMrg.saveEmail();
                    }
                    UserMrg.saveUserId();
                    // The HUD is dismissed before the next activity starts and this one finishes,
                    // in both branches.
                    hud.dismiss();
                    Intent intent = new Intent(activity, UpLoadInfoActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }else{

                    User.birsday = resultLogin.resultData.userInfo.birthday;
                    User.height = resultLogin.resultData.userInfo.height;
                    User.weight = resultLogin.resultData.userInfo.weight;
                    User.nickname = resultLogin.resultData.userInfo.nickname;
                    User.sex = resultLogin.resultData.userInfo.sex;
                    // An empty icon leaves User.icon unchanged; for example "a/b.png" becomes
                    // icon_head + "a/b.png", while a value starting with "http" is kept as is.
                    if (!TextUtils.isEmpty(resultLogin.resultData.userInfo.icon)) {
                        if (resultLogin.resultData.userInfo.icon.startsWith("http")) {
                            User.icon = resultLogin.resultData.userInfo.icon;
                        } else {
                            User.icon = icon_head + resultLogin.resultData.userInfo.icon;
                        }
                    }
                    User.userId = resultLogin.resultData.userInfo.userId;
                    // This branch calls saveInfo rather than savePhone or saveEmail.
                    UserMrg.saveInfo();

                    UserMrg.saveUserId();
                    hud.dismiss();
                    // If no device MAC is bound, camera and storage permissions are requested
                    // first; MainActivity opens only when they are granted, and a denial shows a
                    // toast and closes the login activity.
                    if (!DevManager.getInstance().isBindMac(activity)) {
                        PermissionsManager.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new ActivityPermissionsListener() {
                            @Override
                            public void onGranted(Activity owner) {
                                Intent intent = new Intent(activity, com.norvorix.ecg.MainActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }

                            @Override
                            public void onDenied(Activity owner) {
                                ToastUtils.show(activity, "权限被拒绝", Toast.LENGTH_SHORT);
                                activity.finish();
                            }
                        });
                    } else {
                        Intent intent = new Intent(activity, com.norvorix.ecg.MainActivity.class);
                        activity.startActivity(intent);
                        activity.finish();

                    }
                }

            }else{
                // A parsed response with a code other than "200" ends up here; re-enabling the
                // button lets the user submit again.
                hud.dismiss();
                loginBtn.setEnabled(true);
                ToastUitl.showToast(activity,"登录用户名或密码有误");
            }
        }else{
            // Reached when parsing gave null or resultData is missing; the recovery is the same as
            // for a code other than "200".
            ToastUitl.showToast(activity,"登录用户名或密码有误");
            hud.dismiss();
            loginBtn.setEnabled(true);
        }
    }

    /**
     * 更新完善用户信息
     *
     * @param stringCallback 回调
     * @param city           城市
     * @param birthday       生日
     * @param height         身高
     * @param nickname       名字
     * @param sex            性别
     * @param tel            电话
     * @param weight         体重
     * @param abo           abo
     * @param rh            rh
     */
    public static void updateInfo(Activity activity, StringCallback stringCallback, String city, String birthday, String height, String nickname, String sex, String tel, String weight, String abo, String rh) {
        // The request is built inside onSuccess, so nothing is sent unless that callback runs, and
        // User.access_token is read at that moment rather than when updateInfo was called.
        Api.doRefreshTokenWork(activity, new RefreshListener() {
            @Override
            public void onSuccess() {
                Gson gson = new Gson();
                ReqUpdateInfo info = new ReqUpdateInfo();
                info.city = city;
                info.birthday = birthday;
                info.height = height;
                info.nickname = nickname;
                info.abo=abo;
                info.rh=rh;
                info.sex = sex;
                info.tel = tel;
                info.weight = weight;
                info.head = new ReqUpdateInfoHead();
                info.head.app_key = "YOUR_APP_KEY";
                info.head.session = User.access_token;
                info.head.v = "1.0";
                String s = gson.toJson(info);
                try {
                    OkGo.<String>post("https://203.0.113.10:8084/users/center/update").tag(null).upJson(s).execute(stringCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Computes whole years between birthDay and now in the calendar's default time zone: subtract
     * the years, then subtract one if this year's birthday has not arrived yet.
     */
    public static int getAge(Date birthDay) {
        Calendar cal = Calendar.getInstance();

        int yearNow = cal.get(Calendar.YEAR);  //当前年份
        int monthNow = cal.get(Calendar.MONTH);  //当前月份
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); //当前日期
        // The current year, month and day must be read before setTime replaces the calendar's time
        // with the birth date.
        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth;   //计算整岁数
        // Months are zero-based on both sides, so they compare directly; example: a year
        // difference of 24 in the same month with today one day before the birth day gives 23, and
        // a later current month keeps 24.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) age--;//当前日期在生日之前，年龄减一
            } else {
                age--;//当前月份在生日之前，年龄减一
            }
        }
        return age;
    }

}
