/*
 * Shows a read-only lifestyle-habits screen with six rows filled from one ShxgApi.get1 request,
 * keyed by the "id" intent extra. A non-cancellable progress HUD is shown before the request and
 * dismissed by both the success and error callbacks. A value that is null or still holds the "请选择"
 * placeholder is shown as "未填写".
 */
package com.norvorix.ecg.doctor;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.ShxgApi;
import com.norvorix.ecg.record.model.ShxgResultBean;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 用户生活习惯
 */
public class UserShxgActivity extends BaseBusinessActivity {
    /**
     * Six row containers, paired by suffix with the six value texts below them.
     */
    private RelativeLayout rlXs, rlXs1, rlXs2, rlXs3, rlXs4, rlXs5;
    private TextView tvValueXs, tvValueXs1, tvValueXs2, tvValueXs3, tvValueXs4, tvValueXs5;

    /**
     * Set from resultData.id when a record loads; stays null otherwise.
     */
    String id = null;
    private KProgressHUD kProgressHUD;
    int defaultHeight = 170;
    int defaultWeight = 60;

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_shxg_user);
        setTitleBar("生活习惯", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();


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
        // The HUD must exist before show() and before the request, since both callbacks call
        // dismiss() on it. Setting it non-cancellable keeps it up until a reply arrives.
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在获取")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0.0f);
        kProgressHUD.show();
        // Loads the record for the "id" extra passed in by the caller.
        ShxgApi.get1(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                ShxgResultBean bean = new Gson().fromJson(s, ShxgResultBean.class);
                // The rows are filled only for resultCode "200" with a non-null resultData;
                // otherwise they keep their layout text.
                if (bean != null && "200".equals(bean.resultCode)) {

                    if (bean.resultData != null) {
                        id = "" + bean.resultData.id;
                        // Each row uses the same rule: for example, taste "请选择口味" contains the
                        // placeholder and shows "未填写", null also shows "未填写", and any other value
                        // is shown as is.
                        tvValueXs.setText(bean.resultData.threeMeals == null || bean.resultData.threeMeals.contains("请选择") ? "未填写" : bean.resultData.threeMeals);
                        tvValueXs1.setText(bean.resultData.taste == null || bean.resultData.taste.contains("请选择") ? "未填写" : bean.resultData.taste);
                        tvValueXs2.setText(bean.resultData.meatVegetable == null || bean.resultData.meatVegetable.contains("请选择") ? "未填写" : bean.resultData.meatVegetable);
                        tvValueXs3.setText(bean.resultData.smoke == null || bean.resultData.smoke.contains("请选择") ? "未填写" : bean.resultData.smoke);
                        tvValueXs4.setText(bean.resultData.drink == null || bean.resultData.drink.contains("请选择") ? "未填写" : bean.resultData.drink);
                        tvValueXs5.setText(bean.resultData.defecation == null || bean.resultData.defecation.contains("请选择") ? "未填写" : bean.resultData.defecation);
                    }
                }
                // Placed after the branches so a non-200 or empty reply still clears the HUD.
                kProgressHUD.dismiss();

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A failed request only removes the HUD; the rows keep their layout text.
                kProgressHUD.dismiss();
            }
        }, getIntent().getStringExtra("id"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


}
