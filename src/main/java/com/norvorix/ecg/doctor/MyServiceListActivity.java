/*
 * Shows a pull-to-refresh list of service days for the logged-in user, loaded through
 * LoginApi.getServerList and drawn by NewListAdapter1. onCreate sets the title from the "title"
 * extra and calls initViews, which wires the list, the refresh and load-more listeners, and starts
 * the first refresh. Both listeners call getServiceDays and share PAGE_NUM and mDatas with it. A
 * refresh replaces the rows, a load-more appends to them, and a load-more that fails or returns
 * nothing steps PAGE_NUM back. Tapping a row opens JieduListAct for that row's day.
 */
package com.norvorix.ecg.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.LoginApi;
import com.norvorix.ecg.report.model.User;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ToastUitl;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的服务列表界面
 */
public class MyServiceListActivity extends BaseBusinessActivity {

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;

    private List<Fragment> mFragments = new ArrayList<>();

    private int cachePagers = 2;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Makes initViews start the automatic first refresh only once in each activity instance.
     */
    private boolean isFirstEnter = true;

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private TextView noReport;
    /**
     * The rows on screen: a refresh replaces them, a load-more extends them, and each change
     * reaches the adapter through notifyData.
     */
    private List<ServerBean.ResultDataBean.DataBean> mDatas = new ArrayList<>();
    private NewListAdapter1 serviceAdapter;
    /**
     * 1-based number of the page last requested, stepped back after a failed load-more so the next
     * attempt asks for the same page again.
     */
    private int PAGE_NUM = 1;
    /**
     * Each request asks for up to 1000 rows.
     */
    private final int PAGE_SIZE = 1000;
    private static final String EXTRA = "param";
    private String mExtra;
    View jdheadView;
    private RelativeLayout rl1;
    private TextView tv1;
    private TextView tv2;
    private RelativeLayout rl2;
    private TextView tv3;
    private TextView tv4;
    int testC = 0;

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_news_list1);
        // The title comes from the caller's "title" extra; when the caller passes none,
        // getStringExtra gives null.
        setTitleBar(getIntent().getStringExtra("title"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        jdheadView = mInflater.inflate(R.layout.item_train_jd_header, null);
        initViews();
    }

    private void initViews() {
        noReport = findViewById(R.id.noReport);
        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyServiceListActivity.this,JieduListAct.class);
                // No header is added to the ListView, so position indexes mDatas directly; the
                // tapped row's day is sent together with the user's uid.
                intent.putExtra("id",User.userBean.uid);
                intent.putExtra("verificationTime",mDatas.get(position).day);
                startActivity(intent);
            }
        });
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setPrimaryColorsId(R.color.colorPrimary,android.R.color.white);
        // Load-more is not offered while the rows do not fill the list's height.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh always starts again from page 1.
                PAGE_NUM = 1;
                getServiceDays(PAGE_NUM, PAGE_SIZE, true);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // The page number goes up before the request, and the callback takes it back down
                // on failure. For example, from page 1 a load-more asks for page 2; if no data
                // comes back, PAGE_NUM returns to 1.
                PAGE_NUM += 1;
                getServiceDays(PAGE_NUM, PAGE_SIZE, false);
            }
        });

        serviceAdapter = new NewListAdapter1(this, mDatas);
        listView.setAdapter(serviceAdapter);

        if (isFirstEnter) {
            isFirstEnter = false;
            // autoRefresh plays the refresh animation and calls the onRefresh listener above,
            // which sends the first request for page 1.
            refreshLayout.autoRefresh();
        }
    }

    /**
     * 获取报告列表数据
     */
    private void getServiceDays(int pageNum, int pageSize, final boolean isRefresh) {
        // The uid, page and size are passed after the callback as strings; isRefresh is final so
        // the anonymous callback can read it.
        LoginApi.getServerList(new StringCallback() {
            @Override
            public void onSuccess(String jsonResult, Call call, Response response) {
                // The refresh and load-more indicators are stopped before the result is checked,
                // so no outcome leaves them spinning.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadmore();
                }

                ServerBean bean = new Gson().fromJson(jsonResult, ServerBean.class);
                // Success needs a parsed body, resultCode "200" and a non-empty data list;
                // anything else, including an empty page, falls to the else branch.
                if (bean != null && bean.resultData != null && bean.resultCode.equals("200")
                        && bean.resultData.data != null && bean.resultData.data.size() > 0) {
                    if (isRefresh) {
                        // A refresh takes the parsed list itself as mDatas, so later load-mores
                        // append to that list object.
                        mDatas = bean.resultData.data;
                    }else {
                        mDatas.addAll(bean.resultData.data);
                    }
                    if (mDatas.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        noReport.setVisibility(View.GONE);
                    }
                    serviceAdapter.notifyData(mDatas);
                }else {
                    // An empty or rejected load-more cancels the page increment made in
                    // onLoadmore.
                    if (!isRefresh){
                        PAGE_NUM -= 1;
                    }
                    // The empty-state view appears only on a refresh whose response parsed with no
                    // resultData; every other failure shows the ss137 toast and keeps the current
                    // rows.
                    if (bean != null && bean.resultData == null && isRefresh) {
                        noReport.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        ToastUitl.showToast(MyServiceListActivity.this, getString(R.string.ss137));
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A network error gets the same indicator cleanup and page rollback, but no toast
                // and no empty state.
                super.onError(call, response, e);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadmore();
                }
                if (!isRefresh) {
                    PAGE_NUM -= 1;
                }
            }
        }, User.userBean.uid, pageNum + "", pageSize + "");
    }

}
