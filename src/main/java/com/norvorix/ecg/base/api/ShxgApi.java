/*
 * Writes and reads one user's lifestyle-habit record through OkGo. add and update fill a
 * ShxgAddBean, nest a head holding the app key and session inside it, serialize it with Gson and
 * post it as a JSON body. update differs from add only in setting id. get reads the record with
 * the session as query parameters, and get1 reads it by userId with no session. None of these
 * methods refreshes the token, so each one uses whatever User.access_token holds at call time.
 */
package com.norvorix.ecg.base.api;

import com.norvorix.ecg.record.model.ShxgAddBean;
import com.norvorix.ecg.report.model.User;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

public class ShxgApi {


    /**
     * The six habit values are copied as given strings, and a default Gson instance leaves out any
     * that are null. Serialization runs before the try block, so only exceptions from building or
     * executing the request are caught and printed.
     */
    public static void add(StringCallback callback,  String defecation, String drink, String meatVegetable, String smoke, String taste, String threeMeals){
        Gson gson=new Gson();
        ShxgAddBean shxgAddBean=new ShxgAddBean();
        ShxgAddBean.Head head=new ShxgAddBean.Head();
        head.app_key="YOUR_APP_KEY";
        head.session= User.access_token;
        shxgAddBean.head=head;
        shxgAddBean.defecation=defecation;//大便
        shxgAddBean.drink=drink;//饮酒
        shxgAddBean.meatVegetable=meatVegetable;//荤素
        shxgAddBean.smoke=smoke;//抽烟
        shxgAddBean.taste=taste;//口味
        shxgAddBean.threeMeals=threeMeals;//三餐规律
        String json=gson.toJson(shxgAddBean);
        try {
            PostRequest postRequest = OkGo.post("https://203.0.113.10:8084/roles/lifeHabit/addLifehabit")
                    .tag(null)
                    .upJson(json);
            postRequest.execute(callback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same body as add and also sets id in it. Values not supplied are left out of the
     * JSON instead of being sent as null.
     */
    public static void update(StringCallback callback,String id, String defecation, String drink, String meatVegetable, String smoke, String taste, String threeMeals){
        Gson gson=new Gson();
        ShxgAddBean shxgAddBean=new ShxgAddBean();
        ShxgAddBean.Head head=new ShxgAddBean.Head();
        head.app_key="YOUR_APP_KEY";
        head.session= User.access_token;
        shxgAddBean.head=head;
        shxgAddBean.defecation=defecation;//大便
        shxgAddBean.drink=drink;//饮酒
        shxgAddBean.meatVegetable=meatVegetable;//荤素
        shxgAddBean.smoke=smoke;//抽烟
        shxgAddBean.taste=taste;//口味
        shxgAddBean.threeMeals=threeMeals;//三餐规律
        shxgAddBean.id=id;
        String json=gson.toJson(shxgAddBean);
        try {
            PostRequest postRequest = OkGo.post("https://203.0.113.10:8084/roles/lifeHabit/updateLifeHabit")
                    .tag(null)
                    .upJson(json);
            postRequest.execute(callback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the record for the current session, with the app key and access token as h_ query
     * parameters.
     */
    public static void get(StringCallback callback){
        try {
            GetRequest getRequest = OkGo.get("https://203.0.113.10:8084/roles/lifeHabit/getLifeHabitInfoByUId")
                    .tag(null)
                    .params("h_app_key","YOUR_APP_KEY")
                    .params("h_session", User.access_token);
            getRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the record for the given userId on a doctor path, sending the app key but no session.
     */
    public static void get1(StringCallback callback,String userId){
        try {
            GetRequest getRequest = OkGo.get("https://203.0.113.10:8084/doctor/getLifeHabitInfoByUId")
                    .tag(null)
                    .params("h_app_key","YOUR_APP_KEY")
                    .params("userId", userId);
            getRequest.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
