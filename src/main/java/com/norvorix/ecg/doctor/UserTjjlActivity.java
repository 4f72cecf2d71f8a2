/*
 * Lists a user's checkup records in a grid and adds or edits them through UserAddTjjlActivity.
 * get() loads the records for the "id" extra into beans, which the adapter reads. A tap on a grid
 * item opens the editor with that record and request code 102. rlphoto opens an empty editor with
 * code 101. onActivityResult sends an add or an update, and after a "200" reply it calls get()
 * again so the grid shows the server's list.
 */
package com.norvorix.ecg.doctor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.TjjlApi;
import com.norvorix.ecg.record.model.GmfyResultBean;
import com.norvorix.ecg.record.model.TijlResultBean;
import com.norvorix.ecg.report.adapter.AddTjjlAdapter;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.view.GridViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 用户体检记录
 */
public class UserTjjlActivity extends BaseBusinessActivity {
    private GridViewForScrollView gv;
    /**
     * Shared with reportAdapter; get() refills this same list in place instead of replacing it.
     */
    List<TijlResultBean.ResultDataBean> beans = new ArrayList<>();
    AddTjjlAdapter reportAdapter;
    private TextView noReport;

    private KProgressHUD kProgressHUD;
    private RelativeLayout rlphoto;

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
        setContentView(R.layout.activity_jzjl11_user);
        setTitleBar("体检记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();
        noReport = (TextView) findViewById(R.id.noReport);
        gv = (GridViewForScrollView) findViewById(R.id.gv);
        rlphoto = (RelativeLayout) findViewById(R.id.rlphoto);
        // Opens the editor with the tapped record. The result comes back under code 102.
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UserTjjlActivity.this, UserAddTjjlActivity.class);
                intent.putExtra("bean", beans.get(position));
                // Saved before launching so onActivityResult knows which element of beans to
                // change.
                editPosition = position;
                startActivityForResult(intent, 102);
            }
        });
        // Opens a blank editor for a new record; its result comes back under code 101.
        rlphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserTjjlActivity.this, UserAddTjjlActivity.class);
                startActivityForResult(intent, 101);
            }
        });
        reportAdapter = new AddTjjlAdapter(UserTjjlActivity.this, beans);
        gv.setAdapter(reportAdapter);

        // Built here before get() runs, because get() shows the HUD and its callbacks dismiss it.
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在获取")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0.0f);
        get();
    }


    /**
     * Reloads the whole list for the "id" extra. It is called on create and after each successful
     * add or update.
     */
    void get() {
        kProgressHUD.show();
        TjjlApi.get1(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                TijlResultBean bean = new Gson().fromJson(s, TijlResultBean.class);
                if (bean != null && "200".equals(bean.resultCode)) {
                    if (bean.resultData != null && bean.resultData.size() > 0) {
                        // clear plus addAll keeps the list object the adapter holds, so
                        // notifyDataSetChanged is enough to redraw the grid.
                        beans.clear();
                        beans.addAll(bean.resultData);
                        reportAdapter.notifyDataSetChanged();
                        noReport.setVisibility(View.GONE);
                    } else {
                        // For an empty or non-200 reply, only the no-records text is shown; beans
                        // is left as it was, so rows from an earlier load stay in the adapter.
                        noReport.setVisibility(View.VISIBLE);
                    }
                } else {
                    noReport.setVisibility(View.VISIBLE);
                }
                kProgressHUD.dismiss();

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                kProgressHUD.dismiss();
            }
        }, getIntent().getStringExtra("id"));
    }

    /**
     * Index into beans of the record being edited, written on a grid tap and read when code 102
     * returns. Defaults to 0.
     */
    int editPosition = 0;

    /**
     * Each branch is gated only by its request code and a non-null data intent; a return without
     * data skips both.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && data != null) {
            TijlResultBean.ResultDataBean bean = (TijlResultBean.ResultDataBean) data.getSerializableExtra("bean");
            // Sends the record returned by the editor. A "200" reply triggers a full reload
            // through get().
            TjjlApi.add(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    GmfyResultBean bean = new Gson().fromJson(s, GmfyResultBean.class);
                    if (bean != null && "200".equals(bean.resultCode)) {
                        get();
                    }
                }
            }, bean);
        }
        if (requestCode == 102 && data != null) {
            TijlResultBean.ResultDataBean bean = (TijlResultBean.ResultDataBean) data.getSerializableExtra("bean");
            // Copies the ten edited fields onto the element held in beans, changing it in place.
            // That element is then sent to update, and a "200" reply triggers get() to reload.
            TijlResultBean.ResultDataBean stored = beans.get(editPosition);
            stored.sp = bean.sp;
            stored.dp = bean.dp;
            stored.fbg = bean.fbg;
            stored.tc = bean.tc;
            stored.hdl = bean.hdl;
            stored.tg = bean.tg;
            stored.ua = bean.ua;
            stored.examinationDept = bean.examinationDept;
            stored.examinationTime = bean.examinationTime;
            stored.pics = bean.pics;
            TjjlApi.update(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    GmfyResultBean bean = new Gson().fromJson(s, GmfyResultBean.class);
                    if (bean != null && "200".equals(bean.resultCode)) {
                        get();
                    }
                }
            }, stored);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
