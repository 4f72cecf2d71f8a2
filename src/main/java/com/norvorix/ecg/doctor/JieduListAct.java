/*
 * Shows a pull-to-refresh list of detail rows for the signed-in user, filtered by the
 * "verificationTime" extra from the launching intent. A refresh, including the one run from
 * onResume, loads page 1 and replaces the rows. A load-more asks for the next page and appends it.
 * mDatas and PAGE_NUM are shared by the listeners and the network callback, and JieduListAdapter
 * is told about each new list through notifyData.
 */
package com.norvorix.ecg.doctor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class JieduListAct extends BaseBusinessActivity {

	private FragmentPagerAdapter pagerAdapter;
	private MagicIndicator magicIndicator;
	private ViewPager viewPager;

	private int cachePagers = 2;
	private boolean isFirstEnter = true;

	private static final String EXTRA = "param";

	private String mExtra;

	/**
	 * Page size sent with every request; at 1000 a single page usually holds everything, so
	 * load-more rarely finds another page.
	 */
	private final int PAGE_SIZE = 1000;
	int testC = 2;

	private List<Fragment> mFragments = new ArrayList<>();

	private JieduListAdapter reportAdapter;
	private ListView listView;
	private TextView noReport;
	private SmartRefreshLayout refreshLayout;
	View jdheadView;

	private List<ServerDetialBean.ResultDataBean> mDatas = new ArrayList<>();
	/**
	 * 1-based page counter. Load-more raises it before the request, and failure paths lower it
	 * again, so it always names the last page actually shown.
	 */
	private int PAGE_NUM = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_ecg_report222);
		StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
		mCustomTitlebar.setTitleBarDefaultStyle();
		mCustomTitlebar.setTilte("详情");
		mCustomTitlebar.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		jdheadView = inflater.inflate(R.layout.item_train_jd_header, null);

		noReport = (TextView) findViewById(R.id.noReport);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		listView = (ListView) findViewById(R.id.listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		// Both gestures stay enabled, but load-more does not trigger while the rows fit on screen,
		// so a short first page never starts a paging request.
		refreshLayout.setEnableLoadmore(true);
		refreshLayout.setEnableRefresh(true);
		//设置下拉刷新颜色
		refreshLayout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);
		refreshLayout.setEnableLoadmoreWhenContentNotFull(false);

		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				PAGE_NUM = 1;
				getReport(PAGE_NUM, PAGE_SIZE, true);
			}
		});

		refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
				PAGE_NUM = PAGE_NUM + 1;
				getReport(PAGE_NUM, PAGE_SIZE, false);
			}
		});

		// The adapter starts with the same list object as mDatas. After that, getReport hands over
		// each new list explicitly, because a refresh swaps mDatas for the server's list rather
		// than refilling the old one.
		reportAdapter = new JieduListAdapter(this, mDatas);
		listView.setAdapter(reportAdapter);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this screen, right after onCreate too. It restarts from the
		// first page with isRefresh true, so the result replaces the rows instead of appending to
		// them.
		PAGE_NUM = 1;
		getReport(PAGE_NUM, PAGE_SIZE, true);
	}

	/**
	 * isRefresh decides the paging case: true replaces the rows with the response and clears them
	 * on failure, false appends and rolls PAGE_NUM back on failure. The arguments go to the server
	 * as strings, after the uid and the intent's verificationTime.
	 */
	private void getReport(int pageNum, int pageSize, boolean isRefresh) {
		LoginApi.getServerDetialsList(this, new StringCallback() {
			@Override
			public void onSuccess(String s, Call call, Response response) {
				// Each response stops whichever spinner is running, so the header or footer never
				// stays stuck whatever the outcome.
				if (refreshLayout.isRefreshing())
					refreshLayout.finishRefresh();
				if (refreshLayout.isLoading()) {
					refreshLayout.finishLoadmore();
				}

				ServerDetialBean bean = new Gson().fromJson(s, ServerDetialBean.class);
				if (bean != null && bean.resultData != null && bean.resultCode.equals("200") && bean.resultData != null && bean.resultData.size() > 0) {
					if (isRefresh) {
						// After a refresh, mDatas is the parsed response list itself. Later
						// load-mores append to that list, which the adapter also holds.
						mDatas = bean.resultData;
					} else {
						mDatas.addAll(bean.resultData);
					}
					if (mDatas.size() > 0) {
						listView.setVisibility(View.VISIBLE);
						noReport.setVisibility(View.GONE);
					}
					reportAdapter.notifyData(mDatas);
				} else {
					// Undo the load-more increment so the next attempt asks for the same page
					// again. Only a refresh clears the rows on screen; a load-more keeps them.
					if (!isRefresh)
						PAGE_NUM = PAGE_NUM - 1;
					else
						mDatas.clear();
					reportAdapter.notifyData(mDatas);

					//刷新时返回空列表就显示没有数据，加载更多返回空页就结束，其他情况弹出提示
					if (bean != null && bean.resultData != null && bean.resultData.size() == 0 && isRefresh) {
						noReport.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else if (isRefresh || bean == null || bean.resultData == null || !"200".equals(bean.resultCode)) {
						ToastUitl.showToast(JieduListAct.this, getString(R.string.ss137));
					}
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				if (refreshLayout.isRefreshing())
					refreshLayout.finishRefresh();
				if (refreshLayout.isLoading())
					refreshLayout.finishLoadmore();
				if (!isRefresh)
					PAGE_NUM = PAGE_NUM - 1;
			}
		}, User.userBean.uid, getIntent().getStringExtra("verificationTime"), "" + pageNum, "" + pageSize);

	}

	@Override
	protected boolean isShowTitleBar() {
		return true;
	}
}
