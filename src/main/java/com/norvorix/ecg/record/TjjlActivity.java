/*
 * Lists the user's checkup records in a grid and lets the user add a record or edit one through
 * AddTjjlActivity. get() loads the records from TjjlApi into the shared beans list, and
 * AddTjjlAdapter draws the grid from that same list. The add row starts AddTjjlActivity with
 * request code 101. A grid tap first stores editPosition and then starts it with 102.
 * onActivityResult sends the returned bean to TjjlApi.add, or, for an edit, copies it into the
 * stored entry and sends TjjlApi.update; a "200" reply reloads the list with get().
 */
package com.norvorix.ecg.record;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.TjjlApi;
import com.norvorix.ecg.record.model.GmfyResultBean;
import com.norvorix.ecg.record.model.TijlResultBean;
import com.norvorix.ecg.record.model.TijlResultBean.ResultDataBean;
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

public class TjjlActivity extends BaseBusinessActivity {


    /**
     * Created once in onCreate. get() shows it, and each get() callback dismisses it; it cannot be
     * cancelled by the user.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Wraps the beans list itself, so get() can change that list in place and then call
     * notifyDataSetChanged.
     */
    AddTjjlAdapter reportAdapter;


    private GridViewForScrollView gv;
    private RelativeLayout rlphoto;

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_jzjl11);

        setTitleBar("体检记录", v -> {
            activity.finish();
        });

        mCustomTitlebar.setLineGone();

        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));

        mCustomTitlebar.setTitleBarDefaultStyle();


        gv = findViewById(R.id.gv);

        rlphoto = findViewById(R.id.rlphoto);


        // A tap edits the record at that grid position, which is the same index in beans because
        // the adapter is built on that list.
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TjjlActivity.this, AddTjjlActivity.class);
                // The tapped entry goes out and comes back under the same "bean" key. editPosition is
                // set before launching so the result can be matched to this row.
                intent.putExtra("bean", beans.get(position));
                editPosition = position;
                startActivityForResult(intent, 102);
            }
        });
        // Starts an empty form; the result arrives under request code 101 and is treated as a new
        // record.
        rlphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TjjlActivity.this, AddTjjlActivity.class);
                startActivityForResult(intent, 101);
            }
        });


        // The adapter is given the beans instance that get() clears and refills. Assigning a new
        // list to beans would leave the grid showing the old one.
        reportAdapter = new AddTjjlAdapter(this, beans);
        gv.setAdapter(reportAdapter);

        // The HUD is not cancellable, so it stays up until a get() callback dismisses it.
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
     * Initialised when the field is declared, so it exists before onCreate hands it to the
     * adapter.
     */
    List<TijlResultBean.ResultDataBean> beans = new ArrayList<>();

    /**
     * The list is replaced only when the reply parses, has resultCode "200" and a non-empty
     * resultData. An empty or rejected reply leaves the rows from the previous load on screen. For
     * example, a reply of three records swaps them in for whatever was shown, but a reply with
     * zero records changes nothing.
     */
    void get() {
        kProgressHUD.show();
        TjjlApi.get(new StringCallback() {
            @Override
            public void onSuccess(String t, Call call, Response response) {
                TijlResultBean bean = new Gson().fromJson(t, TijlResultBean.class);
                if (bean != null &&
                        "200".equals(bean.resultCode)) {
                    if (bean.resultData != null && bean.resultData.size() > 0) {
                        beans.clear();
                        beans.addAll(bean.resultData);
                        reportAdapter.notifyDataSetChanged();
                    }


                }
                // Runs whether or not the reply was accepted, so a rejected reply still dismisses
                // the HUD.
                kProgressHUD.dismiss();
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


    private void updateUserInfo() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new record is sent as returned, with no local change to beans. The grid shows it only
        // after a "200" reply triggers get().
        if (requestCode == 101) {
            if (data != null) {
                ResultDataBean bean = (ResultDataBean) data.getSerializableExtra("bean");
                TjjlApi.add(new StringCallback() {
                    @Override
                    public void onSuccess(String t, Call call, Response response) {
                        GmfyResultBean bean = new Gson().fromJson(t, GmfyResultBean.class);
                        if (bean != null &&
                                "200".equals(bean.resultCode)) {
                            get();
                        }
                    }
                }, bean);
            }
        }
        // The entry at editPosition is changed in place, so the grid data holds the new values
        // before the server answers. A reply other than "200" does not reload, so those local
        // values stay.
        if (requestCode == 102) {
            if (data != null) {
                ResultDataBean bean = (ResultDataBean) data.getSerializableExtra("bean");
                // stored is the same object the adapter displays. Any field not copied below keeps
                // the value get() loaded, and update receives the whole object.
                ResultDataBean stored = beans.get(editPosition);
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
                    public void onSuccess(String t, Call call, Response response) {
                        GmfyResultBean bean = new Gson().fromJson(t, GmfyResultBean.class);
                        if (bean != null &&
                                "200".equals(bean.resultCode)) {
                            get();
                        }
                    }
                }, stored);
            }
        }
    }

    /**
     * Set by the grid tap before request 102 starts. Until the first tap it is 0.
     */
    int editPosition = 0;

    @Override
    public void onBackPressed() {
        updateUserInfo();
        super.onBackPressed();
    }
}
