/*
 * Lists visit records for the id received in the launching Intent, loading them through
 * GmfyApi.getJzjl1 behind a progress dialog and showing a noReport placeholder when nothing comes
 * back. Adding goes through AddJzjlActivity with request 101, and editing a tapped row goes
 * through UserAddJzjlActivity with request 102. Both results are sent with JzjlApi, and after a
 * "200" reply get() reloads the whole list from the server instead of patching it locally. The
 * beans list is shared with AddJzjlAdapter, and editPosition links a tapped row to its later edit
 * result.
 */
package com.norvorix.ecg.doctor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.GmfyApi;
import com.norvorix.ecg.base.api.JzjlApi;
import com.norvorix.ecg.record.AddJzjlActivity;
import com.norvorix.ecg.record.model.GmfyResultBean;
import com.norvorix.ecg.record.model.JzjlAddBean;
import com.norvorix.ecg.record.model.JzjlResultBean;
import com.norvorix.ecg.report.adapter.AddJzjlAdapter;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.view.GridViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class UserJzjlActivity extends BaseBusinessActivity {

    List<JzjlAddBean> beans = new ArrayList<>();
    private RelativeLayout rlphoto;
    String id;

    private TextView noReport;
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_jzjl1_user);
        setTitleBar("就诊记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();
        gv = (GridViewForScrollView) findViewById(R.id.gv);
        rlphoto = (RelativeLayout) findViewById(R.id.rlphoto);
        noReport = (TextView)  findViewById(R.id.noReport);
        // A non-cancellable spinner with no dimming. get() shows it, and each reply path dismisses
        // it.
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在获取")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0f);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Intent intent = new Intent(UserJzjlActivity.this, UserAddJzjlActivity.class);
                // The row's bean goes to the editor as a Serializable extra. editPosition
                // remembers which row to update when request 102 returns.
                intent.putExtra("bean", beans.get(position));
                editPosition = position;
                startActivityForResult(intent, 102);

            }
        });
        rlphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserJzjlActivity.this, AddJzjlActivity.class);
                startActivityForResult(intent, 101);
            }
        });
        reportAdapter = new AddJzjlAdapter(this, beans);
        gv.setAdapter(reportAdapter);
        // id must be read before get(), which returns at once, sending no request, when id is null
        // or empty.
        id = getIntent().getStringExtra("id");
        get();

    }

    KProgressHUD kProgressHUD ;
    AddJzjlAdapter reportAdapter;
    /**
     * Replaces beans with the server list only when resultCode is "200" and resultData is
     * non-empty. An empty or failed reply shows noReport but leaves beans as they were, so rows
     * loaded earlier stay in the grid. The isFinishing check keeps the dialog from being shown on
     * a closing activity.
     */
    void get(){
        if (TextUtils.isEmpty(id)){
            return;
        }
        if (!isFinishing()) {
            kProgressHUD.show();
            GmfyApi.getJzjl1(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, okhttp3.Response response) {
                    kProgressHUD.dismiss();
                    JzjlResultBean bean = new Gson().fromJson(s, JzjlResultBean.class);
                    if (bean != null) {
                        if ("200".equals(bean.resultCode)) {
                            if (bean.resultData != null) {
                                if (bean.resultData.size()>0) {
                                    beans.clear();
                                    beans.addAll(bean.resultData);
                                    reportAdapter.notifyDataSetChanged();
                                    noReport.setVisibility(View.GONE);
                                    // Returning here skips the fallback below, which shows the
                                    // placeholder.
                                    return;
                                }

                            }
                        }
                    }
                    noReport.setVisibility(View.VISIBLE);
                    kProgressHUD.dismiss();
                }

                @Override
                public void onError(Call call, okhttp3.Response response, Exception e) {
                    super.onError(call, response, e);
                    kProgressHUD.dismiss();
                    noReport.setVisibility(View.VISIBLE);
                }
            }, id);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && data != null) {
            //添加个人就诊记录
             final JzjlAddBean record = (JzjlAddBean) data.getSerializableExtra("bean");
            record.recordId = id;
            JzjlApi.add(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, okhttp3.Response response) {
                    GmfyResultBean bean = new Gson().fromJson(s, GmfyResultBean.class);
                    if (bean!=null  )
                    {
                        if ("200".equals(bean.resultCode)){
                            get();
                        }

                    }

                }
            }, record);

        }
        if (requestCode == 102 && data != null) {
            //修改个人就诊记录
            final JzjlAddBean bean = (JzjlAddBean) data.getSerializableExtra("bean");
            // editPosition indexes the current beans, so it must still point at the row that was
            // tapped. The seven fields are copied onto that stored bean before the request, so the
            // local data holds the new values even if the update fails. The stored object, not the
            // returned one, is sent, which keeps the stored bean's other fields.
            final JzjlAddBean stored = beans.get(editPosition);
            stored.visitingRecordMedications = bean.visitingRecordMedications;
            stored.pics = bean.pics;
            stored.visitingTime = bean.visitingTime;
            stored.department = bean.department;
            stored.diagnosticResult = bean.diagnosticResult;
            stored.illnessDescription = bean.illnessDescription;
            stored.visitingInstitution = bean.visitingInstitution;


            JzjlApi.update(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, okhttp3.Response response) {
                    GmfyResultBean bean = new Gson().fromJson(s, GmfyResultBean.class);
                    if (bean!=null)
                    {
                        if ("200".equals(bean.resultCode)){
                           get();
                        }

                    }

                }
            }, stored);
        }
    }

    /**
     * Starts at 0 and is set on each row tap, before the editor opens.
     */
    int editPosition = 0;

    private GridViewForScrollView gv;

    @Override
    public void onBackPressed() {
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
