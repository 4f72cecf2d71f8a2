/*
 * Shows a user's medical record summary: allergy text, the first family disease entry, and rows
 * that open the family disease list, the visiting records and an add screen. Every onResume calls
 * get(), which shows a spinner, requests the record for the "id" intent extra and, on result code
 * "200", stores the returned id and lists in fields that the row click handlers later forward.
 * onActivityResult shows a returned value, sends it with GmfyApi.add or GmfyApi.update depending
 * on the request code, then reloads through get().
 */
package com.norvorix.ecg.doctor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.GmfyApi;
import com.norvorix.ecg.record.AddJwbsActivity;
import com.norvorix.ecg.record.model.JzjlAddBean;
import com.norvorix.ecg.record.model.YljlResultBean;
import com.norvorix.ecg.report.model.JzbsBean;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;

import java.io.Serializable;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class UserYljlActivity extends BaseBusinessActivity {


    /**
     * Tappable rows: rlXs opens the family disease list, rlXs1 the visiting records, rlXs2 the add
     * screen.
     */
    private RelativeLayout rlXs;
    private RelativeLayout rlXs0;
    private RelativeLayout rlXs1;
    private RelativeLayout rlXs2;


    /**
     * Allergy text, set from a successful get() or from the value returned to onActivityResult.
     */
    private TextView tvValueXs0;

    /**
     * Shows only the first family disease as "relationship/diaease".
     */
    private TextView tvValueXs;

    private TextView tvValueXs2;

    @Override
    protected void setStatusBar() {
        // Translucent status bar with alpha 0; onCreate later sets a solid primary colour with
        // setColorNoTranslucent.
        StatusBarUtil.setTranslucent(this,0);
    }

    /**
     * Filled by get(); stays null until the first successful response and is forwarded to
     * UserJzbsActivity as the "beans" extra.
     */
    List<JzbsBean>jzbsBeans;

    List<JzjlAddBean> visitingRecords;

    /**
     * Record id taken from the server response, not from the intent; passed to both child screens
     * and required before an update is sent.
     */
    String id;

    /**
     * Only overwritten when the server sends non-empty text, so an earlier value survives an empty
     * reply.
     */
    String anaphylaxis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window pans instead of resizing when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_yljl_user);


        setTitleBar("医疗记录", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.colorPrimary));

        mCustomTitlebar.setTitleBarDefaultStyle();


        rlXs0 = (RelativeLayout) findViewById(R.id.rlXs0);
        tvValueXs0 = (TextView) findViewById(R.id.tvValueXs0);
        rlXs0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        tvValueXs = (TextView) findViewById(R.id.tvValueXs);


        rlXs = (RelativeLayout) findViewById(R.id.rlXs);
        rlXs1 = (RelativeLayout) findViewById(R.id.rlXs1);
        rlXs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserYljlActivity.this, UserJzbsActivity.class);
                // The list is attached only when it has entries; the cast relies on the runtime
                // list being serializable, as the ArrayList that Gson builds is.
                if (jzbsBeans!=null&&jzbsBeans.size()>0) {
                    intent.putExtra("beans",(Serializable)jzbsBeans);
                }
                // Before get() succeeds this puts a null id.
                intent.putExtra("id",id);
                startActivity(intent);
            }
        });
        rlXs1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserYljlActivity.this, UserJzjlActivity.class);
                intent.putExtra("id",id);
                startActivity(intent);
            }
        });



        rlXs2 = findViewById(R.id.rlXs2);
        tvValueXs2 = findViewById(R.id.tvValueXs2);
        rlXs2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserYljlActivity.this, AddJwbsActivity.class);
                startActivity(intent);
            }
        });


        // Built once here and reused by every get() call; it is not cancellable, so only onSuccess
        // or onError dismisses it.
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在获取")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0.0f);
    }

    @Override
    protected void onResume() {
        // Reloading on every resume refreshes the summary after returning from the child screens.
        super.onResume();
        get();
    }

    private KProgressHUD kProgressHUD;

    /**
     * Shows the spinner, requests the record and fills the fields and text views; the callback
     * dismisses the spinner first on both success and error.
     */
    void get(){
        kProgressHUD.show();
        GmfyApi.getYljl1(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                kProgressHUD.dismiss();
                // Gson returns null for an empty body, which the null check below covers.
                YljlResultBean bean = new Gson().fromJson(s,YljlResultBean.class);
                if (bean !=null&&"200".equals(bean.resultCode)&&bean.resultData !=null){
                    if (!TextUtils.isEmpty(bean.resultData.anaphylaxis)){
                        anaphylaxis = bean.resultData.anaphylaxis;
                        tvValueXs0.setText(bean.resultData.anaphylaxis);
                    }
                    // These fields are overwritten on every success, even with null values.
                    jzbsBeans = bean.resultData.familyDiseases;
                    id= bean.resultData.id;
                    visitingRecords = bean.resultData.visitingRecords;

                    // The text is updated only when the list has entries, so an empty list leaves
                    // the previous text; for a first entry with relationship "A" and diaease "B"
                    // the view shows "A/B" followed by a newline.
                    if (jzbsBeans!=null&&jzbsBeans.size()>0){
                        // only the first family disease is shown
                        String firstDisease="";
                        if (jzbsBeans.size()>0){
                            firstDisease = jzbsBeans.get(0).relationship+"/"+jzbsBeans.get(0).diaease+"\n";
                        }
                        tvValueXs.setText( firstDisease);
                    }

                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                kProgressHUD.dismiss();
            }
        },getIntent().getStringExtra("id"));
    }

    /**
     * Request code 1 adds the returned value and code 2 updates it; both ignore the server reply,
     * and get() runs afterwards for every result, even a cancelled one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode ==1){
            if (data !=null) {
                String value = data.getStringExtra("value");
                tvValueXs0.setText(value);
                GmfyApi.add(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                    }
                }, value);
            }
        }


        if (requestCode ==2){
            // An update is sent only once get() has supplied a record id.
            if (data !=null&&!TextUtils.isEmpty(id)) {
                String value = data.getStringExtra("value");
                tvValueXs0.setText(value);
                GmfyApi.update(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                    }
                }, value);
            }
        }
        get();
    }

    @Override
    public void onBackPressed() {
        // Runs before super, which finishes the activity.
        updateUserInfo();
        super.onBackPressed();
    }

    private void updateUserInfo() {

    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }
}
