/*
 * Shows a paged list of users that is loaded from ReportApi.dynamicreportlist1 with the signed-in
 * uid from User.userBean, and lets the user open one of them or go to search. onResume and
 * pull-to-refresh both load page 1 and replace the list. Load-more asks for the next page and
 * appends it. PAGE_NUM and mDatas are shared by these paths and by the item click handler.
 * getUsers's callbacks end the spinner, update the adapter, switch between the list and the
 * no-records text, and step PAGE_NUM back when a load-more page comes back empty or fails.
 */
package com.norvorix.ecg.doctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessFragment;
import com.norvorix.ecg.base.api.LoginApi;
import com.norvorix.ecg.base.api.ReportApi;
import com.norvorix.ecg.report.model.User;
import com.google.gson.Gson;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ToastUitl;
import com.calnovo.baselibrary.view.widget.CustomTitlebar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

import okhttp3.Call;
import okhttp3.Response;

public class UserListFragment extends BaseBusinessFragment {
    private static final String EXTRA = "param";
    View jdheadView;
    /**
     * 每页加载的记录数
     */
    private final int PAGE_SIZE = 1000;
    int testC = 2;
    private String mExtra;
    private List<Fragment> mFragments = new ArrayList<>();
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    private FragmentPagerAdapter pagerAdapter;
    private int cachePagers = 2;
    private boolean isFirstEnter = true;

    //报告列表
    private ListView listView;
    private UserListAdapter userAdapter;
    private TextView noReport;


    /**
     * Backs userAdapter and the item click lookups. A refresh swaps this reference for the parsed
     * list, and later load-more pages append to that list.
     */
    private List<UserListBean.ResultDataBean> mDatas = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * Page counter shared by onResume, refresh and load-more. It starts at 1 and is reset to 1 on
     * every refresh.
     */
    private int PAGE_NUM = 1;

    /**
     * The argument is stored under EXTRA and read back into mExtra in onCreate. getArguments() is
     * null only when the fragment was created some other way.
     */
    public static UserListFragment newInstance(String param) {
        UserListFragment fragment = new UserListFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mExtra = getArguments().getString(EXTRA);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ecg_report2, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {

        CustomTitlebar bar = (CustomTitlebar) view.findViewById(R.id.titleBar);
        bar.setTilte("首页");


        bar.setTitle_textColor(Color.parseColor("#333333"));
        bar.setTitleTextSize(getResources().getInteger(R.integer.title_text_size));
        int color = getResources().getColor(R.color.white);
        bar.setTitleBarBackground(color);

        bar.setRightIcon(R.drawable.search);
        bar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        bar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
            }
        });

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        jdheadView = inflater.inflate(R.layout.item_train_jd_header, null);
        noReport = (TextView) view.findViewById(R.id.noReport);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        listView = view.findViewById(R.id.listView);
        // Position i indexes mDatas directly, which matches the rows because no header view is
        // added to listView.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Fires LoginApi.chakan with the row's id and ignores the reply, so the user
                // screen opens without waiting for it.
                LoginApi.chakan(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                    }
                }, mDatas.get(i).id);
                // UserActivity receives userName as "title" and userUid as "id".
                Intent intent = new Intent(mContext, UserActivity.class);
                intent.putExtra("title", mDatas.get(i).userName);
                intent.putExtra("id", mDatas.get(i).userUid);
                startActivity(intent);
            }
        });
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableRefresh(true);

        refreshLayout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);
        // Load-more stays off while the rows do not fill the screen, so with PAGE_SIZE at 1000 a
        // short list never asks for page 2.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                PAGE_NUM = 1;
                getUsers(PAGE_NUM, PAGE_SIZE, true);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The counter is raised before the request, and the callbacks undo this on an
                // empty page or an error; for example, 1 becomes 2, an empty reply sets it back to
                // 1, and the next pull asks for page 2 again.
                PAGE_NUM++;
                getUsers(PAGE_NUM, PAGE_SIZE, false);

            }
        });
        userAdapter = new UserListAdapter(mContext, mDatas);
        listView.setAdapter(userAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every return to the screen re-requests the first page as a refresh, replacing the
        // list.
        PAGE_NUM = 1;
        getUsers(PAGE_NUM, PAGE_SIZE, true);
    }

    /**
     * isRefresh decides whether the rows replace mDatas or are appended to it. The same flag picks
     * which empty or error handling applies.
     */
    private void getUsers(int page, int pageSize, boolean isRefresh) {
        ReportApi.dynamicreportlist1(getActivity(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The spinner is stopped before parsing, so it ends whether the reply is usable or
                // not.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadmore();
                }

                UserListBean bean = new Gson().fromJson(s, UserListBean.class);
                // A reply counts as data only with resultCode "200" and at least one row; anything
                // else falls to the empty or error branch.
                if (bean != null && bean.resultData != null && bean.resultCode.equals("200") && bean.resultData.size() > 0) {
                    if (isRefresh) {
                        mDatas = bean.resultData;
                    } else {
                        mDatas.addAll(bean.resultData);
                    }
                    if (mDatas.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        noReport.setVisibility(View.GONE);
                    }
                    // The adapter is handed the list again because a refresh may have replaced the
                    // mDatas object.
                    userAdapter.notifyData(mDatas);
                } else {
                    if (!isRefresh) {
                        // Undoes the increment from onLoadmore so the same page is asked for next
                        // time.
                        PAGE_NUM -= 1;
                    } else {
                        // On a refresh with no usable data the old rows are dropped.
                        mDatas.clear();
                    }
                    userAdapter.notifyData(mDatas);
                    // An empty first page shows the "no records" text, and an empty load-more page
                    // just ends paging. Every other failure keeps the list view and shows a toast.
                    if (bean != null && bean.resultData != null && bean.resultData.size() == 0 && isRefresh) {
                        noReport.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else if (isRefresh || bean == null || bean.resultData == null || !"200".equals(bean.resultCode)) {
                        ToastUitl.showToast(mContext, getString(R.string.ss137));

                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadmore();
                }
                // Only load-more rolls back the page; a failed refresh keeps the current rows,
                // with no toast.
                if (!isRefresh) {
                    PAGE_NUM -= 1;
                }
            }
        }, page + "", pageSize + "", User.userBean.uid, null);
    }
}
