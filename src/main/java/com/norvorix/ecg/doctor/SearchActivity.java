/*
 * Searches users by the text typed in et and shows the results in a pull-to-refresh list. Before
 * the first search, a grid of past search terms is shown instead. Starting a search with the
 * quxiao button stores the term in the static User.search list, persists it with
 * UserMrg.saveSearch, swaps the history grid for the result list and requests page 1.
 * Pull-to-refresh and load-more both go through getUsers, which shares PAGE_NUM and mDatas with
 * the listeners: a refresh replaces mDatas and a load-more appends to it. Tapping a result opens
 * UserActivity with that row's userName as "title" and userUid as "id".
 */
package com.norvorix.ecg.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.ReportApi;
import com.norvorix.ecg.report.model.User;
import com.norvorix.ecg.user.UserMrg;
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

import okhttp3.Call;
import okhttp3.Response;

public class SearchActivity extends BaseBusinessActivity {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private TextView noReport;
    View jdheadView;
    private UserListAdapter userAdapter;
    private GridView gv;
    /**
     * Sent as the page size on every request this screen makes.
     */
    private final int PAGE_SIZE = 1000;
    int testC = 2;
    private int cachePagers = 2;
    private LinearLayout record;
    private ImageView ser;
    private TextView ser1;
    private EditText et;
    private TextView quxiao;
    private RelativeLayout rlSex;
    private RelativeLayout rlAge;

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    private boolean isFirstEnter = true;
    /**
     * Backs both the result adapter and the item-click lookup; getUsers may replace this reference
     * on a refresh, so every notifyData call passes it again to keep the adapter on the same list.
     */
    private List<UserListBean.ResultDataBean> mDatas = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_search);
        record = findViewById(R.id.record);
        gv = findViewById(R.id.gv);
        ser = findViewById(R.id.ser);
        ser1 = findViewById(R.id.ser1);
        et = findViewById(R.id.et);
        quxiao = findViewById(R.id.quxiao);
        refreshLayout = findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);
        noReport = (TextView) findViewById(R.id.noReport);
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text does nothing: no history entry and no request.
                if (!TextUtils.isEmpty(et.getText().toString())) {
                    if (User.search != null && User.search.size() > 0) {
                        // A term already in the history is not added or saved again, but the
                        // search still runs; with history [a, b], searching b leaves the history
                        // unchanged and still requests page 1.
                        if (!User.search.contains(et.getText().toString())) {
                            User.search.add(et.getText().toString());
                            UserMrg.saveSearch(User.search);
                        }
                    } else {
                        // A null or empty history is replaced by a new list holding just this
                        // term.
                        User.search = new ArrayList<>();
                        User.search.add(et.getText().toString());
                        UserMrg.saveSearch(User.search);
                    }
                    // Nothing on this screen shows the history grid again once a search starts.
                    record.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    // Each new search starts from page 1 and, as a refresh, replaces the current
                    // results.
                    PAGE_NUM = 1;
                    getUsers(PAGE_NUM, PAGE_SIZE, true);
                }
            }
        });
        jdheadView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_train_jd_header, null);
        noReport = (TextView) findViewById(R.id.noReport);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mDatas directly; this matches the rows because the adapter is
                // always handed mDatas itself.
                Intent intent = new Intent(SearchActivity.this, UserActivity.class);
                intent.putExtra("title", mDatas.get(position).userName);
                intent.putExtra("id", mDatas.get(position).userUid);
                startActivity(intent);
            }
        });
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);
        // Load-more does not fire while the rows don't fill the list.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh with an empty field sends no request.
                if (!TextUtils.isEmpty(et.getText().toString())) {
                    PAGE_NUM = 1;
                    getUsers(PAGE_NUM, PAGE_SIZE, true);
                }
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if (!TextUtils.isEmpty(et.getText().toString())) {
                    // The page number is raised before the request; getUsers lowers it again on
                    // an error or an empty load-more page.
                    getUsers(++PAGE_NUM, PAGE_SIZE, false);
                }
            }
        });
        userAdapter = new UserListAdapter(this, mDatas);
        listView.setAdapter(userAdapter);

        // The history grid is built once here from User.search; terms saved by later searches on
        // this screen are not added to beans.
        List<SearchBean> beans = new ArrayList<>();

        if (User.search != null && User.search.size() > 0) {
            for (int i = 0; i < User.search.size(); i++) {
                SearchBean bean = new SearchBean();
                bean.name = User.search.get(i);
                beans.add(bean);
            }
        }
        gv.setAdapter(new SearchListAdapter(this, beans));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a past term only fills the field; the search itself starts from the
                // quxiao button.
                et.setText(beans.get(i).name);

            }
        });

        // Results stay hidden until a search; the history section shows only when there are saved
        // terms.
        refreshLayout.setVisibility(View.GONE);
        if (beans.size() > 0) {
            record.setVisibility(View.VISIBLE);
        } else {
            record.setVisibility(View.GONE);
        }
    }

    /**
     * 1-based number of the last page requested. For example, at page 1 a load-more asks for page
     * 2; if page 2 comes back empty, PAGE_NUM returns to 1, so the next load-more asks for page 2
     * again.
     */
    private int PAGE_NUM = 1;

    /**
     * Requests page pageNo of users matching the field text; isRefresh replaces the list,
     * otherwise the page is appended.
     */
    private void getUsers(final int pageNo, int pageSize, final boolean isRefresh) {
        // Sends pageNo and pageSize as strings, with User.userBean.uid and the text of et; et is
        // read when the request is built, not when the reply arrives.
        ReportApi.dynamicreportlist1(this, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Both indicators are stopped first, so the spinner ends whichever branch follows.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadmore();
                }
                UserListBean bean = new Gson().fromJson(s, UserListBean.class);
                // Only a non-null body with code "200" and at least one row counts as results;
                // anything else goes to the else branch.
                if (bean != null && bean.resultData != null && bean.resultCode.equals("200") && bean.resultData.size() > 0) {
                    if (isRefresh) {
                        // A refresh swaps in the parsed list itself, so later load-more pages are
                        // appended to that list.
                        mDatas = bean.resultData;
                    } else {
                        mDatas.addAll(bean.resultData);
                    }
                    // Brings the list back if an earlier empty refresh had swapped it for the
                    // no-results text.
                    if (mDatas.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        noReport.setVisibility(View.GONE);
                    }
                    userAdapter.notifyData(mDatas);
                } else {
                    // A failed or empty load-more undoes the page raise, while a failed or empty
                    // refresh empties the list so rows from the previous query are not kept.
                    if (!isRefresh) {
                        PAGE_NUM--;
                    } else {
                        mDatas.clear();
                    }
                    userAdapter.notifyData(mDatas);
                    // The no-results text appears only when a refresh returns an empty list, and an
                    // empty load-more page just ends paging; other failures show a toast.
                    if (bean != null && bean.resultData != null && bean.resultData.size() == 0 && isRefresh) {
                        noReport.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else if (isRefresh || bean == null || bean.resultData == null || !"200".equals(bean.resultCode)) {
                        ToastUitl.showToast(SearchActivity.this, getString(R.string.ss137));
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
                // A failed refresh keeps the current rows; only a load-more's page raise is rolled
                // back.
                if (!isRefresh) {
                    PAGE_NUM--;
                }
            }
        }, "" + pageNo, "" + pageSize, User.userBean.uid, et.getText().toString());
    }

}
