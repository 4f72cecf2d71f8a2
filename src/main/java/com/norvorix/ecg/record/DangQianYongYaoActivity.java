/*
 * Lets the user review and edit a list of medication entries, then hands the list back to the
 * caller. The list comes from the "beans" extra; if that is missing or empty, get() loads it from
 * the server using the "id" extra. Tapping a grid cell opens AddDqyyActivity with request 102 to
 * edit that entry, and the add tile opens it with 101 to add one. onActivityResult merges the
 * returned entry into beans, the list the grid adapter shares. Both the title-bar back and the
 * system back call updateUserInfo() before the activity finishes.
 */
package com.norvorix.ecg.record;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.GmfyApi;
import com.norvorix.ecg.record.model.JzjlAddBean;
import com.norvorix.ecg.record.model.JzjlYYResultBean;
import com.norvorix.ecg.report.adapter.AddDqyyAdapter;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DangQianYongYaoActivity extends BaseBusinessActivity {


    /**
     * Spinner shown while get() waits for the server; it is dismissed on both success and error.
     */
    private KProgressHUD kProgressHUD;
    private GridView gv;
    private RelativeLayout rlPhoto;
    AddDqyyAdapter reportAdapter;
    /**
     * The adapter is given this same list object, so every add, clear or field change here shows
     * in the grid once notifyDataSetChanged() is called.
     */
    List<JzjlAddBean.VisitingRecordMedication> beans = new ArrayList<>();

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
        setContentView(R.layout.activity_dang_qian_yong_yao);
        setTitleBar("当前用药", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the result before finish(), because the caller can only receive a result
                // set before finishing.
                updateUserInfo();
                activity.finish();
            }
        });
        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();
        gv = (GridView) findViewById(R.id.gv);
        rlPhoto = findViewById(R.id.rlPhoto);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DangQianYongYaoActivity.this, AddDqyyActivity.class);
                intent.putExtra("bean", beans.get(position));
                // Remembered so that onActivityResult for request 102 knows which entry to
                // overwrite.
                editPosition = position;
                startActivityForResult(intent, 102);
            }
        });
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在获取")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0f);
        reportAdapter = new AddDqyyAdapter(this, beans);
        gv.setAdapter(reportAdapter);
        // Must be read before get() runs below, because get() returns without a request when id is
        // empty.
        id = getIntent().getStringExtra("id");
        List<JzjlAddBean.VisitingRecordMedication> passedBeans = (List<JzjlAddBean.VisitingRecordMedication>) getIntent().getSerializableExtra("beans");
        // A non-empty list from the caller takes precedence, so the server is queried only when
        // nothing was passed.
        if (passedBeans != null && passedBeans.size() > 0) {
            beans.addAll(passedBeans);
        } else {
            get();
        }
        rlPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps the list at 15 entries by checking the adapter count before the add screen
                // opens.
                if (reportAdapter != null && reportAdapter.getCount() >= 15) {
                    ToastUtils.show(activity, "最多只能添加15个药品", Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent(DangQianYongYaoActivity.this, AddDqyyActivity.class);
                startActivityForResult(intent, 101);
            }
        });
    }

    String id;

    /**
     * Loads the entries for id from the server. On resultCode "200" it replaces beans entirely, so
     * an empty server list clears the grid; any other reply leaves beans unchanged.
     */
    void get() {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        kProgressHUD.show();
        GmfyApi.getJzjlYY(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                kProgressHUD.dismiss();
                JzjlYYResultBean bean = new Gson().fromJson(s, JzjlYYResultBean.class);
                if (bean != null && "200".equals(bean.resultCode)) {
                    beans.clear();
                    if (bean.resultData != null && bean.resultData.size() > 0) {
                        beans.addAll(bean.resultData);
                    }
                    reportAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                kProgressHUD.dismiss();
            }
        }, id);
    }

    /**
     * Returns the list under "beans" with result code 110, but only when it holds at least one
     * entry; with an empty list no result is set at all.
     */
    private void updateUserInfo() {
        if (beans.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("beans", (Serializable) beans);
            setResult(110, intent);
        }
    }

    /**
     * Index of the most recently tapped grid cell; it defaults to 0 before any tap.
     */
    int editPosition = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Appends the returned entry whenever data is present. resultCode itself is not checked.
        if (requestCode == 101) {
            if (data != null) {
                JzjlAddBean.VisitingRecordMedication bean = (JzjlAddBean.VisitingRecordMedication) data.getSerializableExtra("bean");
                beans.add(bean);
                reportAdapter.notifyDataSetChanged();
            }
        }
        if (requestCode == 102) {
            if (data != null) {
                Log.d("debug", "onActivityResult: " + ((JzjlAddBean.VisitingRecordMedication) data.getSerializableExtra("bean")).drugName);
                JzjlAddBean.VisitingRecordMedication bean = (JzjlAddBean.VisitingRecordMedication) data.getSerializableExtra("bean");
                // Copies the edited fields into the stored object instead of replacing it, so any
                // field not listed here keeps its stored value.
                JzjlAddBean.VisitingRecordMedication stored = beans.get(editPosition);
                stored.drugName = bean.drugName;
                stored.drugNumber = bean.drugNumber;
                stored.drugDose = bean.drugDose;
                stored.treatment = bean.treatment;
                stored.treatmentTotal = bean.treatmentTotal;
                stored.medicineTime = bean.medicineTime;
                stored.pics = bean.pics;
                reportAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Runs before super so the result is already set when the activity finishes.
        updateUserInfo();
        super.onBackPressed();
    }
}
