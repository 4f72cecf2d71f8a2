/*
 * Shows the user's ECG reports in a list with pull-to-refresh and load-more paging. initView wires
 * the title bar so the left icon opens the drawer and the right icon opens the calendar activity.
 * A list item opens ReportAct with that item's s_id. On the first view creation it calls
 * autoRefresh. Both refresh gestures call getReport, which asks ReportApi for one page and, in its
 * callback, ends the running gesture, parses the JSON with Gson, and replaces or extends mDatas.
 * PAGE_NUM is shared state: load-more raises it before the request, and a failed load-more lowers
 * it again so the next attempt asks for the same page.
 */
package com.norvorix.ecg;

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

import com.norvorix.ecg.base.BaseBusinessFragment;
import com.norvorix.ecg.base.api.ReportApi;
import com.norvorix.ecg.doctor.ReportAct;
import com.norvorix.ecg.report.ECGCalendarActivity;
import com.norvorix.ecg.report.adapter.ECGReportAdapter;
import com.norvorix.ecg.report.model.AllReportBeanV1;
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

/**
 * Report list screen with pull-to-refresh and page-by-page load-more.
 * Use the {@link ECGReportFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ECGReportFragment extends BaseBusinessFragment {
    /**
     * Argument key for the title text passed through newInstance.
     */
    private static final String EXTRA = "param";
    private List<Fragment> mFragments = new ArrayList<>();
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private int cachePagers = 2;
    private boolean isFirstEnter = true;
    private String mExtra;


    private ListView listView;

    View jdheadView;
    private TextView noReport;
    private SmartRefreshLayout refreshLayout;
    private List<AllReportBeanV1.ItemsBean> mDatas = new ArrayList<>();
    private ECGReportAdapter reportAdapter;
    private int PAGE_NUM = 1;
    /**
     * Each request asks for up to 1000 reports; page number and size are sent as strings.
     */
    private final int PAGE_SIZE = 1000;

    public ECGReportFragment() {
    }

    public static ECGReportFragment newInstance(String param) {
        ECGReportFragment fragment = new ECGReportFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ecg_report1, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        CustomTitlebar titleBar = view.findViewById(R.id.titleBar);
        titleBar.setLineGone();
        titleBar.setTilte(mExtra);
        titleBar.setTitle_textColor(Color.WHITE);
        titleBar.setTitleTextSize(getResources().getInteger(R.integer.title_text_size));
        titleBar.setTitleBarBackground(getResources().getColor(R.color.colorPrimary));
        titleBar.setLeftIcon( R.drawable.icon_left_menu);
        titleBar.setRightIcon(R.drawable.icon_calendar);
        titleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).openDrawer();
            }
        });
        titleBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,ECGCalendarActivity.class);
                startActivity(intent);
            }
        });


        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        jdheadView = inflater.inflate(R.layout.item_train_jd_header,null);
        noReport = view.findViewById(R.id.noReport);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long pid) {
                Intent intent = new Intent(mContext,ReportAct.class);
                // The list position is used directly as the index into mDatas, the list the
                // adapter was given.
                intent.putExtra("id", mDatas.get(position).s_id);
                startActivity(intent);
            }
        });

        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);
        // Load-more is offered only when the list already fills the view.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(false);
        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                PAGE_NUM = 1;
                getReport(PAGE_NUM,PAGE_SIZE,true);
            }
        });
        //上拉加载更多
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                PAGE_NUM ++;
                getReport(PAGE_NUM,PAGE_SIZE,false);
            }
        });
        reportAdapter = new ECGReportAdapter(mContext,mDatas);
        listView.setAdapter(reportAdapter);

        // Automatic refresh runs only on the first view creation; a recreated view reuses the
        // fields and the current mDatas.
        if(isFirstEnter){
            isFirstEnter = false;
            refreshLayout.autoRefresh();
        }
    }

    private void getReport(int pageNum, int pageSize, final boolean isRefresh) {
        ReportApi.dynamicreportlist(getActivity(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Both finish calls are guarded, so whichever gesture started this request is the
                // one ended.
                if(refreshLayout.isRefreshing()){
                    refreshLayout.finishRefresh();
                }
                if(refreshLayout.isLoading()){
                    refreshLayout.finishLoadmore();
                }
                AllReportBeanV1 reportBean = new Gson().fromJson(s, AllReportBeanV1.class);
                // A page counts as valid only with a parsed bean, non-null resultData and
                // resultCode "200".
                if (reportBean != null && reportBean.resultData != null && reportBean.resultCode.equals("200")) {

                    if(isRefresh) {
                        // A refresh swaps in the server's list object, and later load-more pages
                        // are appended to that list. notifyData passes the current reference to
                        // the adapter.
                        mDatas = reportBean.resultData.datas;
                    }else{
                        mDatas.addAll(reportBean.resultData.datas);
                    }
                    // An empty page leaves list and empty-state visibility as they were.
                    if(mDatas.size() > 0){
                        listView.setVisibility(View.VISIBLE);
                        noReport.setVisibility(View.GONE);
                    }

                    reportAdapter.notifyData(mDatas);
                } else {
                    // Undoes the load-more increment. For example, page 2 failing sets PAGE_NUM
                    // back to 1, so the next load-more requests page 2 again.
                    if(!isRefresh){
                        PAGE_NUM --;
                    }
                    // Only a refresh answered with a bean but no resultData shows the empty-state
                    // view; every other failure shows toast ss137.
                    if(reportBean != null && reportBean.resultData == null && isRefresh){
                        noReport.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }else {
                        ToastUitl.showToast(mContext,mContext.getString(R.string.ss137));
                    }
                }


            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if(refreshLayout.isRefreshing()){
                    refreshLayout.finishRefresh();
                }
                if(refreshLayout.isLoading()){
                    refreshLayout.finishLoadmore();
                }
                // Network errors end the gesture and roll back a failed load-more page without any
                // message.
                if(!isRefresh){
                    PAGE_NUM --;
                }
            }
        }, pageNum + "", pageSize + "");
    }

    int testC = 0;


}
