/*
 * Summary screen for the user's medical record. It shows the allergy text and the first
 * family-history entry, and links to the family-history, visiting-record and past-illness screens.
 * onResume calls get() every time the screen returns to the front, so changes made on those
 * screens show up when the user comes back. The allergy text is edited through SRActivity, which
 * returns with request code 1 (add) when no value is known and 2 (update) when one is. Both paths
 * show the new text at once and reload on success.
 */
package com.norvorix.ecg.record;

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
import com.norvorix.ecg.record.model.JzjlAddBean;
import com.norvorix.ecg.record.model.YljlResultBean;
import com.norvorix.ecg.report.model.JzbsBean;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ToastUitl;

import java.io.Serializable;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class YljlActivity extends BaseBusinessActivity {


    private TextView tvValueXs0;
    private TextView tvValueXs;
    private KProgressHUD kProgressHUD;
    private TextView tvValueXs2;
    private RelativeLayout rlXs0;
    private RelativeLayout rlXs;
    private RelativeLayout rlXs1;
    /**
     * Both hold what the last successful get() returned. anaphylaxis decides between add and
     * update and restores the label after a failed save. id is passed to JzjlActivity and gates
     * updates.
     */
    String anaphylaxis, id;
    private RelativeLayout rlXs2;
    List<JzjlAddBean> visitingRecords;
    List<JzbsBean> jzbsBeans;

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_yljl);

        setTitleBar("医疗记录", v -> {
            activity.finish();
        });

        mCustomTitlebar.setLineGone();

        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));

        mCustomTitlebar.setTitleBarDefaultStyle();
        rlXs0 = findViewById(R.id.rlXs0);
        tvValueXs0 = findViewById(R.id.tvValueXs0);
        tvValueXs = findViewById(R.id.tvValueXs);
        rlXs = findViewById(R.id.rlXs);
        rlXs1 = findViewById(R.id.rlXs1);

        // With a known allergy value, SRActivity is prefilled and returns under code 2 (update).
        // Otherwise it opens blank and returns under code 1 (add).
        rlXs0.setOnClickListener((View v) -> {
            Intent intent = new Intent(YljlActivity.this, SRActivity.class);
            intent.putExtra("title", "过敏反应");
            intent.putExtra("hint", "如无过敏请输入“无”");

            if (!TextUtils.isEmpty(anaphylaxis)) {
                intent.putExtra("value", anaphylaxis);

                startActivityForResult(intent, 2);
            } else {
                startActivityForResult(intent, 1);
            }

        });
        // The family list is attached only when it has entries. The cast is there because putExtra
        // needs a Serializable, and the object is the list get() stored from the reply.
        rlXs.setOnClickListener((View v) -> {

            Intent intent = new Intent(YljlActivity.this, JzbsActivity.class);
            if (jzbsBeans != null && jzbsBeans.size() > 0) {
                intent.putExtra("beans", (Serializable) jzbsBeans);
            }

            startActivity(intent);
        });
        // id is null until a get() with resultData has succeeded, so a tap before then sends a
        // null id.
        rlXs1.setOnClickListener((View v) -> {

            Intent intent = new Intent(YljlActivity.this, JzjlActivity.class);
            intent.putExtra("id",id);
            startActivity(intent);
        });

        rlXs2 = findViewById(R.id.rlXs2);
        tvValueXs2 = findViewById(R.id.tvValueXs2);
        rlXs2.setOnClickListener((View v) -> {

            Intent intent = new Intent(YljlActivity.this, AddJwbsActivity.class);
            startActivity(intent);
        });


        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在获取")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0.0f);


    }


      /**
       * Reloads on every resume, including the first one after onCreate, so there is no separate
       * load in onCreate.
       */
      @Override
    protected void onResume() {
        super.onResume();

          get();
    }

    /**
     * The HUD is dismissed before parsing, so it closes even if the reply is rejected. The family
     * label is set only when the list has entries, so an emptied list leaves the previous text on
     * screen. For example, a first entry with relationship A and diaease B shows "A/B" plus a
     * newline, and later entries are not shown.
     */
    void get() {
        kProgressHUD.show();
        GmfyApi.getYljl(new StringCallback() {
            @Override
            public void onSuccess(String t, Call call, Response response) {
                kProgressHUD.dismiss();
                YljlResultBean bean = new Gson().fromJson(t, YljlResultBean.class);
                if (bean != null &&
                        "200".equals(bean.resultCode)) {
                    if (bean.resultData != null) {
                        // The field and the label follow the server, an empty value included,
                        // so a value the server did not keep does not stay on show.
                        anaphylaxis=bean.resultData.anaphylaxis;
                        tvValueXs0.setText(bean.resultData.anaphylaxis);
                        jzbsBeans = bean.resultData.familyDiseases;
                        id = bean.resultData.id;
                        visitingRecords = bean.resultData.visitingRecords;

                        if (jzbsBeans != null && jzbsBeans.size() > 0) {
                            String s = "";
                            if (jzbsBeans.size() > 0) {
                                s += jzbsBeans.get(0).relationship + "/" + jzbsBeans.get(0).diaease + "\n";
                            }
                            tvValueXs.setText(s);
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                kProgressHUD.dismiss();
            }
        });
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null) {
                String value = data.getStringExtra("value");
                // The label shows the new value at once. The add reply is not read; get() reloads
                // from the server once it has arrived. If the request fails, the label goes back
                // to the saved value.
                tvValueXs0.setText(value);
                GmfyApi.add(new StringCallback() {
                    @Override
                    public void onSuccess(String t, Call call, Response response) {
                        get();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        tvValueXs0.setText(anaphylaxis);
                        ToastUitl.showToast(activity, "保存失败");
                    }
                }, value);

            }
        }
        // An update is sent only when a record id is known. Without one, the returned value is
        // dropped and the label keeps its current text.
        if (requestCode == 2) {
            if (data != null && !TextUtils.isEmpty(id)) {
                String value = data.getStringExtra("value");
                tvValueXs0.setText(value);
                GmfyApi.update(new StringCallback() {
                    @Override
                    public void onSuccess(String t, Call call, Response response) {
                        get();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // The label goes back to the value from the last successful load, as in
                        // the add path.
                        tvValueXs0.setText(anaphylaxis);
                        ToastUitl.showToast(activity, "保存失败");
                    }
                }, value);

            }
        }
    }

    private void updateUserInfo() {

    }

    @Override
    public void onBackPressed() {
        updateUserInfo();
        super.onBackPressed();
    }
}
