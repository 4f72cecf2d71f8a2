/*
 * Shows a month calendar, marks the days that have reports and lists the reports of the selected
 * day. onCreate runs initView, which binds the views and attaches an adapter over dayDatas, then
 * initData, which loads today. getMonthData chains two requests: ReportApi.getMonthList returns
 * the month's report dates, which become day-number hints on slSchedule, and only if that list is
 * non-empty does getdtreportbydate fetch the selected day's reports into dayDatas. Tapping a day
 * calls onClickDate, which reloads when the date changed, while setCurrentSelectDate keeps the
 * selection fields and the title in step.
 */
package com.norvorix.ecg.report;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.ReportApi;
import com.norvorix.ecg.base.view.WheelDatePickerV1;
import com.norvorix.ecg.calendar.OnCalendarClickListener;
import com.norvorix.ecg.calendar.schedule.ScheduleLayoutNoList;
import com.norvorix.ecg.report.adapter.CalendarReportListAdapter11;
import com.norvorix.ecg.report.model.AllReportBeanV2;
import com.norvorix.ecg.report.model.MonthList;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.shaohui.bottomdialog.BottomDialog;

import okhttp3.Call;
import okhttp3.Response;

public class ECGCalendarActivity extends BaseBusinessActivity implements OnCalendarClickListener, View.OnClickListener {

    /**
     * 日历主版块
     */
    private Calendar calendar;
    /**
     * Indexed by the zero-based Calendar month, so R.array.calendar_month needs entries for
     * indexes 0 to 11.
     */
    private String[] mMonthText;//月份字符串
    private TextView tvTitleDay;//主页日历日
    private TextView tvTitleMonth;//主页日历月及年
    private ImageButton ivCalendarLeft;//控制左移日历图标
    private ImageButton ivCalendarRight;//控制右移日历图标
    private ScheduleLayoutNoList slSchedule;//日历主版块
    /**
     * 日程列表
     */
    private RecyclerView rvScheduleList;
    private ArrayList<String> models = new ArrayList<String>();
    private boolean isFromMonthMove = false;//移动月份事件
    /**
     * Backs the adapter by reference: CalendarReportListAdapter11 is built over this same list, so
     * it is only cleared and refilled in place, each time followed by notifyDataSetChanged, and
     * never reassigned.
     */
    private List<AllReportBeanV2.ItemsBean> dayDatas = new ArrayList<>();
    private CalendarReportListAdapter11 reportListAdapter;
    /**
     * Day-of-month numbers taken from the month's report dates and handed to
     * slSchedule.addTaskHints; cleared before each load so marks from the previous month
     * disappear.
     */
    private List<Integer> hints = new ArrayList<>();
    /**
     * Empty-state view; wherever rvScheduleList is hidden this is shown, and the reverse, so the
     * two are always toggled as a pair.
     */
    private LinearLayout llNoInfo;
    private ImageView ivleft;
    private String monthS;
    //主题栏
    private Toolbar toolbar;

    private RelativeLayout rLNoTask;
    /**
     * 时间记录
     */
    private int mCurrentSelectDay;
    private int mCurrentSelectYear;
    private int mCurrentSelectMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_calendar);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        // initView must run before initData, because getMonthData uses slSchedule, rvScheduleList,
        // llNoInfo and reportListAdapter, which initView sets up.
        initView();
        initData();
    }

    private void initView() {
        // Loaded before initScheduleList below, whose setCurrentSelectDate call indexes this array
        // through resetMainTitleDate.
        mMonthText = getResources().getStringArray(R.array.calendar_month);
        ivleft = (ImageView) findViewById(R.id.ivleft);
        llNoInfo = (LinearLayout) findViewById(R.id.ll_no_info);
        llNoInfo.setVisibility(View.INVISIBLE);
        tvTitleMonth = (TextView) findViewById(R.id.tvTitleMonth);
        tvTitleDay = (TextView) findViewById(R.id.tvTitleDay);
        ivCalendarLeft = (ImageButton) findViewById(R.id.ivCalendarLeft);
        ivCalendarRight = (ImageButton) findViewById(R.id.ivCalendarRight);
        slSchedule = (ScheduleLayoutNoList) findViewById(R.id.slSchedule);
        rvScheduleList = (RecyclerView) findViewById(R.id.rv_history);
        slSchedule.setOnCalendarClickListener(this);
        ivCalendarRight.setOnClickListener(this);
        ivCalendarLeft.setOnClickListener(this);
        tvTitleMonth.setOnClickListener(this);
        ivleft.setOnClickListener(this);
        initScheduleList();
    }

    /**
     * Loads the current month and today's reports: dateF is today as yyyyMMdd, while the month
     * goes out 1-based and unpadded, so Calendar.MONTH 2 is sent as "3" although dateF carries it
     * as "03".
     */
    private void initData() {
        calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String dateF = simpleDateFormat.format(calendar.getTime());
        getMonthData(dateF, "" + (1 + calendar.get(Calendar.MONTH)), "" + calendar.get(Calendar.YEAR));

    }

    /**
     * 初始化日程列表并填充数据
     */
    private void initScheduleList() {
        // Starts the selection at today so the title and the stored fields match what initData
        // loads.
        Calendar calendar = Calendar.getInstance();
        setCurrentSelectDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvScheduleList.setLayoutManager(linearLayoutManager);
        reportListAdapter = new CalendarReportListAdapter11(dayDatas, this);
        rvScheduleList.setAdapter(reportListAdapter);
    }

    /**
     * dateF is the yyyyMMdd day whose reports to list; month and year are the 1-based month and
     * the year as strings for the month's date list. Resets hints, list and views first, so while
     * the requests run the calendar shows no marks and the list is visible but empty.
     */
    private void getMonthData(String dateF, String month, String year) {
        hints.clear();
        slSchedule.addTaskHints(hints);
        dayDatas.clear();
        reportListAdapter.notifyDataSetChanged();
        rvScheduleList.setVisibility(View.VISIBLE);
        llNoInfo.setVisibility(View.GONE);
        //获得当月有报告的数据
        ReportApi.getMonthList(ECGCalendarActivity.this, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Gson returns null for an empty body, so that case takes the final else and shows
                // the empty view.
                MonthList monthList = new Gson().fromJson(s, MonthList.class);
                if (monthList != null) {
                    // Constant-first equals sends a null resultCode down the else path instead of
                    // throwing.
                    if ("200".equals(monthList.resultCode)) {
                        List<String> resultData = monthList.resultData;
                        if (resultData != null && resultData.size() > 0) {
                            try {
                                hints.clear();
                                // Each date string must hold its two day digits at positions 8 and
                                // 9, as in a yyyy-MM-dd string, where "07" parses to 7. A shorter
                                // or non-numeric entry throws, the catch prints it and
                                // addTaskHints below is skipped, but the day request still runs.
                                for (String date : resultData) {
                                    hints.add(Integer.valueOf(date.substring(8, 10)));
                                }
                                slSchedule.addTaskHints(hints);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //获取指定日期的报告
                            ReportApi.getdtreportbydate(ECGCalendarActivity.this, new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    AllReportBeanV2 allReportBean = new Gson().fromJson(s, AllReportBeanV2.class);
                                    if (allReportBean != null) {
                                        if (allReportBean.resultCode.equals("200")) {
                                            // A non-empty result replaces dayDatas in place; an
                                            // empty list, a non-200 code or a null parse all clear
                                            // it and swap to the empty view.
                                            if (allReportBean.resultData != null && allReportBean.resultData.size() > 0) {
                                                rvScheduleList.setVisibility(View.VISIBLE);
                                                llNoInfo.setVisibility(View.GONE);
                                                dayDatas.clear();
                                                dayDatas.addAll(allReportBean.resultData);
                                                reportListAdapter.notifyDataSetChanged();
                                            } else {
                                                dayDatas.clear();
                                                reportListAdapter.notifyDataSetChanged();
                                                rvScheduleList.setVisibility(View.GONE);
                                                llNoInfo.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            dayDatas.clear();
                                            reportListAdapter.notifyDataSetChanged();
                                            rvScheduleList.setVisibility(View.GONE);
                                            llNoInfo.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        dayDatas.clear();
                                        reportListAdapter.notifyDataSetChanged();
                                        rvScheduleList.setVisibility(View.GONE);
                                        llNoInfo.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    e.printStackTrace();
                                    // On a failed day request the list is emptied, but the views
                                    // keep the state set at the start of getMonthData: list
                                    // visible, empty view hidden.
                                    dayDatas.clear();
                                    reportListAdapter.notifyDataSetChanged();
                                }
                            }, dateF);
                        } else {
                            rvScheduleList.setVisibility(View.GONE);
                            llNoInfo.setVisibility(View.VISIBLE);
                        }
                    } else {
                        rvScheduleList.setVisibility(View.GONE);
                        llNoInfo.setVisibility(View.VISIBLE);
                    }
                } else {
                    rvScheduleList.setVisibility(View.GONE);
                    llNoInfo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A failed month request only defers to the base callback, leaving the cleared
                // list visible and no hints on the calendar.
                super.onError(call, response, e);
            }
        }, month, year);
    }

    private void setCurrentSelectDate(int year, int month, int day) {
        // Only place that updates the three selection fields, and it always refreshes the title
        // with them.
        mCurrentSelectYear = year;
        mCurrentSelectMonth = month;
        mCurrentSelectDay = day;
        resetMainTitleDate(year, month, day);
    }

    /**
     * 根据日历移动情况修改主题栏日期
     *
     * @param year
     * @param monthOfYear
     * @param dayOfMonth
     */
    public void resetMainTitleDate(int year, int monthOfYear, int dayOfMonth) {
        // Compares against a fresh Calendar for now: on today's date the day label shows
        // calendar_today, otherwise calendar_day formatted with the day number. The month label
        // joins the year formatted through calendar_year with mMonthText[monthOfYear], so
        // monthOfYear must be zero-based.
        Calendar calendar = Calendar.getInstance();
        if (year == calendar.get(Calendar.YEAR) && monthOfYear == calendar.get(Calendar.MONTH) && dayOfMonth == calendar.get(Calendar.DATE)) {
            tvTitleMonth.setText(String.format("%s%s", String.format(getString(R.string.calendar_year), year), mMonthText[monthOfYear]));
            tvTitleDay.setText(this.getString(R.string.calendar_today));
        } else {
            tvTitleMonth.setText(String.format("%s%s", String.format(getString(R.string.calendar_year), year), mMonthText[monthOfYear]));
            tvTitleDay.setText(String.format(this.getString(R.string.calendar_day), dayOfMonth));
        }
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // The arrows hand the month change to slSchedule, and ivleft closes the screen.
        switch (view.getId()) {
            case R.id.ivCalendarLeft:
                moveToLastMonth();
                break;
            case R.id.ivCalendarRight:
                moveToNextMonth();
                break;
            case R.id.ivleft:
                finish();
                break;
        }
    }

    /**
     * 右划左移动日历
     */
    public void moveToLastMonth() {
        isFromMonthMove = true;
        slSchedule.moveToLastMonth();
    }

    /**
     * 左划右移动日历
     */
    public void moveToNextMonth() {
        isFromMonthMove = true;
        slSchedule.moveToNextMonth();
    }

    private void pickDate() {

        // Declared final so the button listeners inside bindView can capture it and dismiss the
        // sheet.
        final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());

        bottomDialog.setLayoutRes(R.layout.dialog_date_picker)
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        WheelDatePickerV1 wheelDatePickerV1 = (WheelDatePickerV1) v.findViewById(R.id.wheel_date_picker);
                        wheelDatePickerV1.setAtmospheric(true);
                        wheelDatePickerV1.setCurved(true);
                        wheelDatePickerV1.setYearStart(1898);
                        wheelDatePickerV1.setYearEnd(2002);
                        wheelDatePickerV1.setSelectedYear(1992);
                        wheelDatePickerV1.setSelectedItemTextColor(Color.BLACK);
                        wheelDatePickerV1.setItemTextColor(Color.parseColor("#686868"));
                        wheelDatePickerV1.setDayVisibility(View.GONE);

                        Button btnCancle = v.findViewById(R.id.btnCancle);
                        btnCancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                            }
                        });
                        Button btnOk = v.findViewById(R.id.btnOk);
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                            }
                        });
                    }
                })
                .setDimAmount(0.1f)
                .setHeight(DisplayUtil.dip2px(activity, 220))
                .show();
    }

    /**
     * 主日历日期选择事件
     *
     * @param year
     * @param month
     * @param day
     */
    @Override
    public void onClickDate(int year, int month, int day) {
        // Pads the month (converted from zero-based) and the day to two digits, so month index 2
        // and day 5 become "03" and "05", giving the yyyyMMdd key for the day request.
        String mm = String.valueOf((month + 1));
        String dd = String.valueOf(day);
        if (Integer.valueOf(mm) < 10) {
            mm = "0" + mm;
        }
        if (Integer.valueOf(dd) < 10) {
            dd = "0" + dd;
        }
        monthS = year + "-" + mm;
        // Reloads only when the tap changes the selection, so tapping the stored day again does
        // nothing; any change refetches the month's date list as well, even within the same month.
        if (month != mCurrentSelectMonth || year != mCurrentSelectYear || mCurrentSelectDay != day) {
            getMonthData(year + mm + dd, "" + (month + 1), "" + year);
        }
        // Must come after the comparison above, which needs the previous selection.
        setCurrentSelectDate(year, month, day);
    }

    /**
     * 主日历控制移动到指定月份
     * @param year
     * @param month
     */
    public void moveToSelectMonth(int year, int month) {
        isFromMonthMove = true;
        // Takes a 1-based month and converts it for slSchedule.initData, which receives day 1 of
        // that month.
        slSchedule.initData(year, month - 1, 1);
    }

    @Override
    public void onPageChange(int year, int month, int day) {

    }
}
