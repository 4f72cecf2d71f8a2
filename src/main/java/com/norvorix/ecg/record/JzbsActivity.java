/*
 * Shows a grid of relationship-and-disease entries seeded from the "beans" extra, and lets the
 * user add or edit them through AddJzbsActivity. Request code 101 marks a new entry and 102 an
 * edit. onActivityResult sends JzbsApi.add or JzbsApi.update and changes the local list only after
 * a "200" reply, so additions and edits appear once the server accepts them. The beans list is
 * shared with AddJzbsAdapter, so each change is followed by notifyDataSetChanged.
 */
package com.norvorix.ecg.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.JzbsApi;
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
import okhttp3.Response;

public class JzbsActivity extends BaseBusinessActivity {
    private LinearLayout ll;
    private GridView gv;
    AddJzbsAdapter reportAdapter;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and never
     * reassigned.
     */
    List<JzbsBean> beans = new ArrayList();

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_jzbs);
        setTitleBar("家族病史", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();

        gv = (GridView) findViewById(R.id.gv);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(JzbsActivity.this, AddJzbsActivity.class);
                // Passes the tapped entry to the editor. The edit is later matched back by its id,
                // not by grid position.
                intent.putExtra("bean", beans.get(i));
                startActivityForResult(intent, 102);
            }
        });
        ll = (LinearLayout) findViewById(R.id.ll);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Caps the grid at ten entries, counted through the adapter, before the editor is
                // opened for a new one.
                if (reportAdapter != null && reportAdapter.getCount() >= 10) {
                    ToastUitl.showToast(activity, "只能添加10个家族病史");
                    return;
                }
                Intent intent = new Intent(JzbsActivity.this, AddJzbsActivity.class);
                startActivityForResult(intent, 101);
            }
        });

        // Unchecked cast of a Serializable extra. A missing or empty list leaves beans empty and
        // the grid blank.
        List<JzbsBean> beanList = (List<JzbsBean>) getIntent().getSerializableExtra("beans");
        if (beanList != null && beanList.size() > 0) {
            beans.addAll(beanList);
        }
        reportAdapter = new AddJzbsAdapter(JzbsActivity.this, beans);
        gv.setAdapter(reportAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the editor closes without setting a result, in which case nothing is
        // sent.
        if (requestCode == 101 && data != null) {
            final String relationship = data.getStringExtra("relationship");
            final String diaease = data.getStringExtra("diaease");
            JzbsApi.add(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    GmfyResultBean resultBean = new Gson().fromJson(s, GmfyResultBean.class);
                    // The new entry is added locally only when resultData is present, because its
                    // server-assigned id is what later edits are matched on.
                    if (resultBean != null && "200".equals(resultBean.resultCode)) {
                        if (resultBean.resultData != null) {
                            JzbsBean bean = new JzbsBean();
                            bean.relationship = relationship;
                            bean.diaease = diaease;
                            bean.id = resultBean.resultData.id;
                            beans.add(bean);
                            reportAdapter.notifyDataSetChanged();

                        }
                    }
                }
            }, relationship, diaease);
        }
        if (requestCode == 102 && data != null) {
            final String relationship = data.getStringExtra("relationship");
            final String diaease = data.getStringExtra("diaease");
            final String id = data.getStringExtra("id");
            JzbsApi.update(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    GmfyResultBean resultBean = new Gson().fromJson(s, GmfyResultBean.class);
                    if (resultBean != null && "200".equals(resultBean.resultCode)) {
                        for (int i = 0; i < beans.size(); i++) {
                            // Each entry with a matching id takes the new values. Calling equals
                            // on the returned id means stored entries with a null id are just
                            // skipped.
                            if (id.equals(beans.get(i).id)) {
                                beans.get(i).relationship = relationship;
                                beans.get(i).diaease = diaease;
                            }
                        }
                        reportAdapter.notifyDataSetChanged();
                    }
                }
            }, id, relationship, diaease);
        }
    }

    @Override
    public void onBackPressed() {
        // updateUserInfo runs before the default back handling closes the activity.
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
