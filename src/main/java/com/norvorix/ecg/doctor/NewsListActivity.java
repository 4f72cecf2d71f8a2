/*
 * Shows a pull-to-refresh, load-more list of messages fetched for the signed-in user and the type
 * given in the launching intent. onCreate wires the views, hands mDatas to the adapter and starts
 * an automatic refresh, which requests page 1. A refresh replaces mDatas with the server's list,
 * and a load-more appends to it. PAGE_NUM holds the last page requested and is rolled back when a
 * load-more fails.
 */
package com.norvorix.ecg.doctor;

import android.content.Context;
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
 * 消息中心
 */
public class NewsListActivity extends BaseBusinessActivity {
    private static final String EXTRA = "param";
    private String mExtra;
    private FragmentPagerAdapter pagerAdapter;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private final int PAGE_SIZE = 1000;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private int cachePagers = 2;
    private SmartRefreshLayout refreshLayout;
    private boolean isFirstEnter = true;
    View jdheadView;
    private NewListAdapter newsAdapter;
    private TextView noReport;
    private ListView listView;
    private List<NewsBean1.ResultDataBean.DatasBean> mDatas = new ArrayList<>();
    /**
     * One-based page counter shared by both listeners: refresh resets it to 1, load-more
     * increments it before the request, and a failed load-more decrements it again.
     */
    private int PAGE_NUM = 1;

    private RelativeLayout rl1, rl2;
    private TextView tv1, tv2, tv3, tv4;

    public NewsListActivity() {
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_news_list);
        setTitleBar(getIntent().getStringExtra("title"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();
        jdheadView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_train_jd_header, null);
        noReport = (TextView) findViewById(R.id.noReport);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);
        // Load-more is not offered while the rows do not fill the screen, so a short list can only
        // be refreshed.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                PAGE_NUM = 1;
                getNews(PAGE_NUM, PAGE_SIZE, true);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The pre-increment requests the next page. For example, 1 becomes 2 for the call
                // and returns to 1 on failure, so the next attempt asks for page 2 again.
                getNews(++PAGE_NUM, PAGE_SIZE, false);
            }
        });
        newsAdapter = new NewListAdapter(this, mDatas);
        listView.setAdapter(newsAdapter);

        // autoRefresh starts the refresh animation and invokes the refresh listener above, so the
        // first load takes the same page-1 path as a manual pull; the adapter is already attached
        // by this point.
        if (isFirstEnter) {
            isFirstEnter = false;
            refreshLayout.autoRefresh();
        }

    }
    int testC = 0;

    private void getNews(int page, final int rows, final boolean isRefresh) {
        // The user id, the intent's type extra, and the page and row numbers are passed as strings
        // after the callback.
        LoginApi.getNews1(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The active indicator is stopped before parsing, so the spinner ends even when
                // the reply is rejected below.
                if (refreshLayout.isRefreshing())
                    refreshLayout.finishRefresh();
                if (refreshLayout.isLoading())
                    refreshLayout.finishLoadmore();
                NewsBean1 bean = new Gson().fromJson(s, NewsBean1.class);
                if (bean != null && bean.resultData != null && bean.resultCode.equals("200") && bean.resultData.datas != null) {
                    if (isRefresh) {
                        // A refresh adopts the server's list object itself, so later load-more
                        // pages append into that same list.
                        mDatas = bean.resultData.datas;
                    } else {
                        mDatas.addAll(bean.resultData.datas);
                    }
                    // The list is only made visible when it holds data; an empty successful
                    // refresh leaves both views as they were.
                    if (mDatas.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        noReport.setVisibility(View.GONE);
                    }

                    newsAdapter.notifyData(mDatas);
                } else {
                    // Undoes the increment made by the load-more listener so the same page is
                    // requested next time.
                    if (!isRefresh)
                        PAGE_NUM--;
                    // The empty-state view appears only for a refresh whose reply parsed but had
                    // no result block. Any other rejection shows the ss137 toast and keeps the
                    // current rows.
                    if (bean != null && bean.resultData == null && isRefresh) {
                        noReport.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else
                        ToastUitl.showToast(NewsListActivity.this, getString(R.string.ss137));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if (refreshLayout.isRefreshing())
                    refreshLayout.finishRefresh();
                if (refreshLayout.isLoading())
                    refreshLayout.finishLoadmore();
                // Network errors roll back the page the same way but show no message.
                if (!isRefresh)
                    PAGE_NUM--;
            }
        }, User.userBean.uid, getIntent().getStringExtra("type"), "" + page, "" + rows);

    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }
}
