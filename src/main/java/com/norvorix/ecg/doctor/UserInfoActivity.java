/*
 * Shows a user's profile fields, read-only, for the id passed in the "id" extra. One request fills
 * six value labels from the first record in the response map. Blood type fields that are missing
 * or still hold the "请选择" placeholder show "未填写". If the request fails or returns no usable
 * record, the labels stay as the layout defines them.
 */
package com.norvorix.ecg.doctor;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.LoginApi;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.callback.StringCallback;

import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @apiNote 个人信息
 */
public class UserInfoActivity extends BaseBusinessActivity {

    private LinearLayout ll;

    /**
     * Rows pair with the value labels by suffix: none for sex, 1 for birthday, 2 for height, 3 for
     * weight, 4 for ABO type and 5 for Rh type.
     */
    private RelativeLayout rlXs, rlXs1, rlXs2, rlXs3, rlXs4, rlXs5;
    private TextView tvValueXs, tvValueXs1, tvValueXs2, tvValueXs3, tvValueXs4, tvValueXs5;
    UserInfoBean.ResultDataBean resultDataBean;

    int defaultHeight = 170, defaultWeight = 60;

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_user_base1);
        setTitleBar("基本信息", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();
        ll = (LinearLayout) findViewById(R.id.ll);
        rlXs = (RelativeLayout) findViewById(R.id.rlXs);
        tvValueXs = (TextView) findViewById(R.id.tvValueXs);
        rlXs1 = (RelativeLayout) findViewById(R.id.rlXs1);
        tvValueXs1 = (TextView) findViewById(R.id.tvValueXs1);
        rlXs2 = (RelativeLayout) findViewById(R.id.rlXs2);
        tvValueXs2 = (TextView) findViewById(R.id.tvValueXs2);
        rlXs3 = (RelativeLayout) findViewById(R.id.rlXs3);
        tvValueXs3 = (TextView) findViewById(R.id.tvValueXs3);
        rlXs4 = (RelativeLayout) findViewById(R.id.rlXs4);
        tvValueXs4 = (TextView) findViewById(R.id.tvValueXs4);
        rlXs5 = (RelativeLayout) findViewById(R.id.rlXs5);
        tvValueXs5 = (TextView) findViewById(R.id.tvValueXs5);
        // The container is disabled so the rows act only as a display.
        ll.setEnabled(false);
        // The labels are filled only in onSuccess; this callback overrides no error handler.
        LoginApi.getUserInfo(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                UserInfoBean userInfoBean = new Gson().fromJson(s, UserInfoBean.class);
                // resultData maps a key to a record; the screen needs just one record.
                if (userInfoBean != null && userInfoBean.resultData != null && userInfoBean.resultData.keySet() != null) {
                    Iterator<String> iterator = userInfoBean.resultData.keySet().iterator();
                    // Only the first entry in the map's iteration order is shown, and any others
                    // are ignored.
                    if (iterator.hasNext()) {
                        String key = iterator.next();
                        resultDataBean = userInfoBean.resultData.get(key);
                        Log.d("ok", resultDataBean.toString());
                        // Sex and birthday are shown as the raw strings, with no placeholder when
                        // they are missing.
                        tvValueXs.setText(resultDataBean.sex);
                        tvValueXs1.setText(resultDataBean.birthday);
                        // A value containing "请选择" is treated like a missing one, so both cases
                        // show "未填写".
                        tvValueXs4.setText(resultDataBean.abo != null && !resultDataBean.abo.contains("请选择") ? resultDataBean.abo : "未填写");
                        tvValueXs5.setText(resultDataBean.rh != null && !resultDataBean.rh.contains("请选择") ? resultDataBean.rh : "未填写");
                        // Units are appended to the raw string values; a null value shows as "未填写".
                        tvValueXs2.setText(resultDataBean.height != null ? resultDataBean.height + "CM" : "未填写");
                        tvValueXs3.setText(resultDataBean.weight != null ? resultDataBean.weight + "KG" : "未填写");
                    }
                }
            }
        }, getIntent().getStringExtra("id"));

    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }
}
