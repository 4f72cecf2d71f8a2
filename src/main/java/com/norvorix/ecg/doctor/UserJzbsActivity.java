/*
 * Shows a grid of entries, each with a relationship and a diaease value, for the id passed in the
 * launching Intent's "id" extra. The first entries come from the Serializable "beans" extra.
 * Tapping the add row opens AddJzbsActivity with request code 101, and its result is sent to the
 * server through JzbsApi.add. Results with request code 102 go through JzbsApi.update and patch
 * matching entries. The beans list is shared with AddJzbsAdapter, so each change to it is followed
 * by notifyDataSetChanged to redraw the grid.
 */
package com.norvorix.ecg.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.JzbsApi;
import com.norvorix.ecg.record.AddJzbsActivity;
import com.norvorix.ecg.record.model.GmfyResultBean;
import com.norvorix.ecg.report.adapter.AddJzbsAdapter;
import com.norvorix.ecg.report.model.JzbsBean;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ToastUitl;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class UserJzbsActivity extends BaseBusinessActivity {

    /**
     * AddJzbsAdapter holds this list by reference, so entries are added or edited here and then
     * redrawn. It must stay the same list object for the adapter to see those changes.
     */
    List<JzbsBean> beans = new ArrayList<>();
    private GridView gv;
    private LinearLayout ll;
    private TextView noReport;

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode moves the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_jzbs_user);
        setTitleBar("家族病史", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();
        noReport = (TextView) findViewById(R.id.noReport);
        gv = (GridView) findViewById(R.id.gv);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        ll = (LinearLayout) findViewById(R.id.ll);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps the grid at 10 entries, using the adapter's count, which is read from
                // beans. With 10 already shown, the click only shows a toast and opens nothing.
                if (reportAdapter != null) {
                    if (reportAdapter.getCount() >= 10) {
                        ToastUitl.showToast(activity, "只能添加10个家族病史");
                        return;
                    }

                }

                // onActivityResult matches request code 101 to send the new entry to the server.
                Intent intent = new Intent(UserJzbsActivity.this, AddJzbsActivity.class);
                startActivityForResult(intent, 101);
            }
        });
        // Unchecked cast of the Serializable extra. Its entries are copied into beans, while a
        // null or empty list leaves beans empty and shows the noReport placeholder.
        List<JzbsBean> bs = (List<JzbsBean>) getIntent().getSerializableExtra("beans");
        if (bs != null) {
            if (bs.size() > 0) {
                beans.addAll(bs);
                noReport.setVisibility(View.GONE);
            } else {
                noReport.setVisibility(View.VISIBLE);
            }
        } else {
            noReport.setVisibility(View.VISIBLE);
        }
        reportAdapter = new AddJzbsAdapter(this, beans);
        gv.setAdapter(reportAdapter);

    }

    AddJzbsAdapter reportAdapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any result that carries an Intent counts as a new entry,
        // and a result without data is ignored.
        if (requestCode == 101 && data != null) {
            //添加个人家族病史
            final String relationship = data.getStringExtra("relationship");
            final String diaease = data.getStringExtra("diaease");
            // The entry reaches the grid only after the server replies with resultCode "200" and a
            // non-null resultData. Any other reply leaves the list unchanged. Arguments are
            // relationship, diaease, then the "id" extra this activity was started with.
            JzbsApi.add(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, okhttp3.Response response) {
                    GmfyResultBean bean = new Gson().fromJson(s, GmfyResultBean.class);
                    if (bean != null) {
                        if ("200".equals(bean.resultCode)) {
                            if (bean.resultData != null) {
                                JzbsBean r = new JzbsBean();
                                r.relationship = relationship;
                                r.diaease = diaease;
                                // Storing the server-assigned id lets a later 102 result find this
                                // entry by id.
                                r.id = bean.resultData.id;
                                beans.add(r);
                                reportAdapter.notifyDataSetChanged();
                                noReport.setVisibility(View.GONE);
                            }
                        }
                    }

                }
            }, relationship, diaease, getIntent().getStringExtra("id"));


        }
        // Request 102 carries the entry id along with the new values. JzbsApi.update takes them as
        // id, relationship, diaease, an order different from add.
        if (requestCode == 102 && data != null) {
            //修改个人家族病史
            final String relationship = data.getStringExtra("relationship");
            final String diaease = data.getStringExtra("diaease");
            final String id = data.getStringExtra("id");
            JzbsApi.update(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, okhttp3.Response response) {
                    GmfyResultBean bean = new Gson().fromJson(s, GmfyResultBean.class);
                    if (bean != null) {
                        if ("200".equals(bean.resultCode)) {
                            // The loop has no break, so every entry whose id equals the returned
                            // id is updated. Nothing changes locally unless the server replied
                            // "200".
                            for (int i = 0; i < beans.size(); i++) {
                                if (id.equals(beans.get(i).id)) {
                                    beans.get(i).relationship = relationship;
                                    beans.get(i).diaease = diaease;
                                }
                            }
                            reportAdapter.notifyDataSetChanged();
                        }
                    }

                }
            }, id, relationship, diaease);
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
        return true;
    }
}
