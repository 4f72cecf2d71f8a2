/*
 * Shows and edits the list of current medications for one record, drawn as a grid. The list comes
 * from the "beans" intent extra, or from the server by "id" when that extra is missing or empty.
 * Tapping a cell opens UserAddDqyyActivity with request 102, and its result is copied into the
 * same entry. The add tile opens AddDqyyActivity with request 101, and its result is appended. The
 * shared `beans` list feeds the adapter, so each change is followed by notifyDataSetChanged.
 * Leaving through the title bar or back returns a non-empty list with result code 110.
 */
package com.norvorix.ecg.doctor;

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
import android.widget.TextView;
import android.widget.Toast;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.GmfyApi;
import com.norvorix.ecg.record.AddDqyyActivity;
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

public class UserDangQianYongYaoActivity extends BaseBusinessActivity {

    /**
     * Built once in onCreate and shown only while get() waits on the server; it cannot be
     * cancelled by the user.
     */
    private KProgressHUD kProgressHUD;
    AddDqyyAdapter reportAdapter;
    /**
     * Owned here and given to the adapter by reference, so it is always changed in place with
     * clear, addAll or add; assigning a new list would leave the adapter drawing the old one.
     */
    List<JzjlAddBean.VisitingRecordMedication> beans = new ArrayList<>();
    private GridView gv;
    private RelativeLayout rlPhoto;
    private TextView noReport;
    /**
     * Record id from the "id" extra; get() returns at once when it is null or empty.
     */
    String id;
    /**
     * Index of the entry sent to the editor; it is set before startActivityForResult because the
     * request 102 branch of onActivityResult writes into beans.get(editPosition).
     */
    int editPosition = 0;

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_dang_qian_yong_yao_user);
        // The result must be set before finish so that the caller can receive the list.
        setTitleBar("当前用药", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateUserInfo();
                activity.finish();
            }
        });
        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();
        gv = (GridView) findViewById(R.id.gv);
        rlPhoto = (RelativeLayout) findViewById(R.id.rlPhoto);
        noReport = (TextView) findViewById(R.id.noReport);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(UserDangQianYongYaoActivity.this, UserAddDqyyActivity.class);
                // The entry is sent under the "bean" extra, and the editor's answer comes back
                // under the same key.
                intent.putExtra("bean", beans.get(position));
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
        id = getIntent().getStringExtra("id");
        // A passed list is copied into beans and no request is made; only a null or empty list
        // shows the empty label and calls get().
        List<JzjlAddBean.VisitingRecordMedication> beansOld = (List<JzjlAddBean.VisitingRecordMedication>) getIntent().getSerializableExtra("beans");
        if (beansOld != null && beansOld.size() > 0) {
            beans.addAll(beansOld);
            noReport.setVisibility(View.GONE);
        } else {
            noReport.setVisibility(View.VISIBLE);
            get();
        }
        rlPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most 15 entries, counted from the adapter: with 15 already shown the toast
                // appears and the add screen is not started.
                if (reportAdapter != null && reportAdapter.getCount() >= 15) {
                    ToastUtils.show(activity, "最多只能添加15个药品", Toast.LENGTH_SHORT);
                    return;
                }

                Intent intent = new Intent(UserDangQianYongYaoActivity.this, AddDqyyActivity.class);
                startActivityForResult(intent, 101);
            }
        });
    }

    /**
     * Runs only when id is set and the activity is not finishing, so the HUD is not shown on a
     * closing window. With resultCode "200" the list is replaced outright, even by an empty
     * result, and the label follows the new size. Other codes leave list and label untouched, and
     * errors only dismiss the HUD.
     */
    void get() {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (!isFinishing()) {
            kProgressHUD.show();
            GmfyApi.getJzjlYY(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    kProgressHUD.dismiss();
                    // Gson returns null for an empty body, which the next check absorbs.
                    JzjlYYResultBean bean = new Gson().fromJson(s, JzjlYYResultBean.class);
                    if (bean != null) {
                        if ("200".equals(bean.resultCode)) {
                            beans.clear();
                            if (bean.resultData != null && bean.resultData.size() > 0) {
                                beans.addAll(bean.resultData);
                            }
                            reportAdapter.notifyDataSetChanged();
                            noReport.setVisibility(beans.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    kProgressHUD.dismiss();
                }
            }, id);
        }
    }

    /**
     * With an empty list no result is set, so the caller gets the platform's default result and no
     * "beans" extra.
     */
    private void updateUserInfo() {
        if (beans.size() > 0) {
            //将当前用药列表作为结果返回
            Intent intentCallback = new Intent();
            // The cast holds because beans is an ArrayList, which is Serializable.
            intentCallback.putExtra("beans", (Serializable) beans);
            setResult(110, intentCallback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //新增
        if (requestCode == 101 && data != null) {
            JzjlAddBean.VisitingRecordMedication bean = (JzjlAddBean.VisitingRecordMedication) data.getSerializableExtra("bean");
            beans.add(bean);
            reportAdapter.notifyDataSetChanged();
            noReport.setVisibility(View.GONE);
        }
        //编辑
        if (requestCode == 102 && data != null) {
            Log.d("debug", "onActivityResult: " + ((JzjlAddBean.VisitingRecordMedication) data.getSerializableExtra("bean")).drugName);
            JzjlAddBean.VisitingRecordMedication bean = (JzjlAddBean.VisitingRecordMedication) data.getSerializableExtra("bean");
            // Seven fields are copied onto the stored entry, so it keeps its position in the grid
            // and keeps any field not listed here.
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

    @Override
    public void onBackPressed() {
        // Sets the result before the default back handling finishes the activity.
        updateUserInfo();
        super.onBackPressed();
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }
}
