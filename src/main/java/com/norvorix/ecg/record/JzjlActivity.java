/*
 * Lists visit records for the "id" extra, loaded through GmfyApi.getJzjl, and lets the user add or
 * edit them through AddJzjlActivity. get() replaces the whole local list with the server's reply.
 * Both adding (request 101) and editing (request 102) call get() again after a "200" reply, so the
 * grid is reloaded from the server after each successful save. editPosition links a tapped item to
 * the edit result that comes back for it. The beans list is shared with AddJzjlAdapter, so it is
 * changed in place.
 */
package com.norvorix.ecg.record;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.GmfyApi;
import com.norvorix.ecg.base.api.JzjlApi;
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
import okhttp3.Response;

public class JzjlActivity extends BaseBusinessActivity {
    private RelativeLayout rlphoto;
    private GridViewForScrollView gv;
    List<JzjlAddBean> beans = new ArrayList<>();
    private KProgressHUD kProgressHUD;
    AddJzjlAdapter reportAdapter;
    /**
     * Position of the last tapped item. It is set just before the editor launches and read when
     * the 102 result arrives, so the list must not be reordered in between.
     */
    int editPosition = 0;
    String id;

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_jzjl1);
        setTitleBar("就诊记录", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();

        gv = (GridViewForScrollView) findViewById(R.id.gv);
        rlphoto = (RelativeLayout) findViewById(R.id.rlphoto);
        // Not cancellable and with no dim. get() dismisses it at the start of onSuccess and in
        // onError, so every reply closes it.
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在获取")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0.0f);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(JzjlActivity.this, AddJzjlActivity.class);
                intent.putExtra("bean", beans.get(i));
                editPosition = i;
                startActivityForResult(intent, 102);
            }
        });
        rlphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(JzjlActivity.this, AddJzjlActivity.class);
                startActivityForResult(intent, 101);
            }
        });
        reportAdapter = new AddJzjlAdapter(JzjlActivity.this, beans);
        gv.setAdapter(reportAdapter);
        id = getIntent().getStringExtra("id");
        get();
    }

    /**
     * Skipped when there is no id or the activity is finishing, so a save callback that arrives
     * after the screen closes does not reload.
     */
    void get() {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        kProgressHUD.show();
        GmfyApi.getJzjl(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                kProgressHUD.dismiss();
                JzjlResultBean resultBean = new Gson().fromJson(s, JzjlResultBean.class);
                // A reply with a missing or empty list leaves the current entries as they are
                // rather than clearing them.
                if (resultBean != null && "200".equals(resultBean.resultCode)
                        && resultBean.resultData != null && resultBean.resultData.size() > 0) {
                    beans.clear();
                    beans.addAll(resultBean.resultData);
                    reportAdapter.notifyDataSetChanged();
                } else {
                    kProgressHUD.dismiss();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                kProgressHUD.dismiss();
            }
        }, id);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && data != null) {
            // The editor returns the whole record as a Serializable "bean". It is sent as is, and
            // the grid changes only when get() reloads.
            JzjlAddBean bean = (JzjlAddBean) data.getSerializableExtra("bean");
            JzjlApi.add(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    GmfyResultBean resultBean = new Gson().fromJson(s, GmfyResultBean.class);
                    if (resultBean != null && "200".equals(resultBean.resultCode)) {
                        get();
                    }
                }
            }, bean);
        }
        if (requestCode == 102 && data != null) {
            JzjlAddBean bean = (JzjlAddBean) data.getSerializableExtra("bean");
            // The returned copy's fields are written onto the stored object at editPosition, and
            // that object is what update sends. Fields not copied here keep their stored values,
            // and the local item changes before the server replies.
            JzjlAddBean stored = beans.get(editPosition);
            stored.visitingRecordMedications = bean.visitingRecordMedications;
            stored.pics = bean.pics;
            stored.visitingTime = bean.visitingTime;
            stored.department = bean.department;
            stored.diagnosticResult = bean.diagnosticResult;
            stored.illnessDescription = bean.illnessDescription;
            stored.visitingInstitution = bean.visitingInstitution;
            JzjlApi.update(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    GmfyResultBean resultBean = new Gson().fromJson(s, GmfyResultBean.class);
                    if (resultBean != null && "200".equals(resultBean.resultCode)) {
                        get();
                    }
                }
            }, stored);
        }
    }

    @Override
    public void onBackPressed() {
        updateUserInfo();
        super.onBackPressed();
    }

    private void updateUserInfo() {
    }

    @Override
    protected boolean isShowTitleBar() {
        // Makes the base class show the title bar set up in onCreate.
        return true;
    }
}
