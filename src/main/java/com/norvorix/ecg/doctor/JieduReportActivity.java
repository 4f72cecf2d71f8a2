/*
 * Shows two lists of reports for the record named by the intent's "id" extra. Each list is filled
 * by its own request to the same report endpoint, and the two requests differ only in one
 * argument. Tapping a top-list row opens the advice screen for that report, tapping a bottom-list
 * row opens the report view, and the title-bar icon opens a calendar for the same id. Each list
 * has an empty-state text that is shown instead of the list when its request yields no rows.
 */
package com.norvorix.ecg.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.LoginApi;
import com.norvorix.ecg.report.model.User;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ToastUitl;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class JieduReportActivity extends BaseBusinessActivity {
	private ListView ll;
	private ListView ll1;
	private ListView listView;
	private ListView listView1;
	private TextView noReport;
	private TextView noReport1;
	private RelativeLayout rl1;
	private RelativeLayout rl2;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private ECGReportAdapter reportAdapter;
	private ECGReportAdapter1 reportAdapter1;

	private List<ReportJieDuBean.ResultDataBean.DataBean> mDatas = new ArrayList<>();
	private List<ReportJieDuBean.ResultDataBean.DataBean> mDatas1 = new ArrayList<>();

	@Override
	protected void setStatusBar() {
		StatusBarUtil.setTranslucent(this, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the keyboard open, the window pans instead of resizing, so the layout keeps its
		// size.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


		setContentView(R.layout.activity_my_news1);
		// The launching intent's "title" extra becomes the title here and is passed on again when
		// a top-list row is opened.
		setTitleBar(getIntent().getStringExtra("title"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});


		StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
		mCustomTitlebar.setTitleBarDefaultStyle();
		mCustomTitlebar.setRightIcon(R.drawable.rili);
		mCustomTitlebar.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The calendar screen gets the same id this screen was opened with.
				Intent intent = new Intent(JieduReportActivity.this, UserECGCalendarActivity.class);
				intent.putExtra("id", getIntent().getStringExtra("id"));
				startActivity(intent);
			}
		});


		noReport = (TextView) findViewById(R.id.noReport);

		listView = (ListView) findViewById(R.id.listView);
		listView1 = (ListView) findViewById(R.id.listView1);
		noReport1 = (TextView) findViewById(R.id.noReport1);

		reportAdapter = new ECGReportAdapter(this, mDatas);
		listView.setAdapter(reportAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(JieduReportActivity.this, AddYizhuActivity.class);
				intent.putExtra("title",getIntent().getStringExtra("title"));

				// The position indexes mDatas because getReport reassigns mDatas and passes that
				// same list to reportAdapter. While a request finds no rows the list is hidden, so
				// a stale entry cannot be tapped.
				intent.putExtra("id", mDatas.get(position).id);
				startActivity(intent);
			}
		});

		reportAdapter1 = new ECGReportAdapter1(this, mDatas1);
		listView1.setAdapter(reportAdapter1);

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bottom list reads from mDatas1, which is kept in step with reportAdapter1
				// the same way.
				startActivity(new Intent(JieduReportActivity.this, ReportAct.class)
						.putExtra("id", mDatas1.get(position).id));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both lists load in parallel each time the screen comes to the front, right after onCreate
		// too, so advice written meanwhile moves its report to the bottom list.
		getReport(true, getIntent().getStringExtra("id"));
		getReport1(true, getIntent().getStringExtra("id"));
	}

	/**
	 * isRefresh and id are not read; the request reads the id straight from the intent.
	 */
	private void getReport(final boolean isRefresh, String id) {
		LoginApi.getReportList(this, new StringCallback() {
			@Override
			public void onSuccess(String s, Call call, Response response) {
				ReportJieDuBean bean = new Gson().fromJson(s, ReportJieDuBean.class);
				// Any failed check (a non-"200" code, missing data, or an empty page) shows the
				// empty-state text. The previous rows are kept only in the hidden list.
				if (bean != null && bean.resultCode.equals("200") && bean.resultData != null && bean.resultData.data != null && bean.resultData.data.size() > 0) {
					mDatas = bean.resultData.data;
					listView.setVisibility(View.VISIBLE);
					noReport.setVisibility(View.GONE);
					reportAdapter.notifyData(mDatas);
				} else {
					noReport.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				// A transport failure shows a toast and leaves both visibility and rows unchanged
				// from the previous load.
				super.onError(call, response, e);
				ToastUitl.showToast(JieduReportActivity.this, "请求失败，请稍后重试");
			}
		}, User.userBean.uid, "1", 1000 + "", "3", getIntent().getStringExtra("id"),getIntent().getStringExtra("type"));

	}
	/**
	 * Mirrors getReport for the bottom list, working on mDatas1, listView1, noReport1 and
	 * reportAdapter1.
	 */
	private void getReport1(final boolean isRefresh, String id) {
		LoginApi.getReportList(this, new StringCallback() {
			@Override
			public void onSuccess(String s, Call call, Response response) {
				ReportJieDuBean bean = new Gson().fromJson(s, ReportJieDuBean.class);
				if (bean != null && bean.resultCode.equals("200") && bean.resultData != null && bean.resultData.data != null && bean.resultData.data.size() > 0) {
					mDatas1 = bean.resultData.data;
					listView1.setVisibility(View.VISIBLE);
					noReport1.setVisibility(View.GONE);
					reportAdapter1.notifyData(mDatas1);
				} else {
					noReport1.setVisibility(View.VISIBLE);
					listView1.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				ToastUitl.showToast(JieduReportActivity.this, "请求失败，请稍后重试");
			}
		}, User.userBean.uid, "1", 1000 + "", "4", getIntent().getStringExtra("id"),getIntent().getStringExtra("type"));

	}


	@Override
	protected boolean isShowTitleBar() {
		return true;
	}
}
