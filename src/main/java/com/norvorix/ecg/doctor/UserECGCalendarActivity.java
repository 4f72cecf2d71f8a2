/*
 * Shows a month calendar above a list of ECG reports for the user whose id arrives in the "id"
 * extra. On start the selection is set to today and the reports for today are requested. Tapping a
 * different date asks for that date's reports, formatted as year-month-day, and then updates the
 * title. The arrow buttons hand month paging to the calendar view, which reports taps back through
 * onClickDate. The `dayDatas` list is shared with the list adapter and is cleared before each
 * request, so a slow or failed reply never shows stale rows.
 */
package com.norvorix.ecg.doctor;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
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
import com.norvorix.ecg.base.api.LoginApi;
import com.norvorix.ecg.base.view.WheelDatePickerV1;
import com.norvorix.ecg.calendar.OnCalendarClickListener;
import com.norvorix.ecg.calendar.schedule.ScheduleLayoutNoList;
import com.norvorix.ecg.report.adapter.CalendarReportListAdapter;
import com.norvorix.ecg.report.model.User;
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

/**
 * @apiNote 心电记录
 */
public class UserECGCalendarActivity extends BaseBusinessActivity implements OnCalendarClickListener, View.OnClickListener {

    private CalendarReportListAdapter reportListAdapter;
    private ScheduleLayoutNoList slSchedule;
    private RelativeLayout rLNoTask;
    private LinearLayout llNoInfo;
    // 日程列表
    private RecyclerView rvScheduleList;

    // 日程管理
    private Toolbar toolbar;

    // 月，日
    private TextView tvTitleMonth;
    private TextView tvTitleDay;
    private ImageButton ivCalendarLeft;
    private ImageButton ivCalendarRight;
    /**
     * Month names indexed by the 0-based Calendar month in resetMainTitleDate; the array needs at
     * least twelve entries.
     */
    private String[] mMonthText;

    // 当前选择日期
    private int mCurrentSelectYear;
    /**
     * Holds the 0-based month, like Calendar.MONTH, because onClickDate compares it with the month
     * the calendar reports.
     */
    private int mCurrentSelectMonth;
    private int mCurrentSelectDay;
    private ImageView ivleft;

    private ArrayList<String> models = new ArrayList<>();
    private boolean isFromMonthMove = false;

    /**
     * Report rows for the selected day, held by the adapter by reference and so only changed in
     * place.
     */
    private List<AllReportBeanV11.ResultDataBean.DataBean> dayDatas = new ArrayList<>();
    /**
     * Cleared and passed to the calendar at the start of every request, which removes any day
     * marks; nothing in this class adds to it.
     */
    private List<Integer> hints = new ArrayList<>();
    /**
     * Set to the current moment in initData and used only for the first request.
     */
    private Calendar calendar;
    /**
     * Year, a dash and the two-digit month of the last tapped date, stored by onClickDate.
     */
    private String monthS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_calendar_user);

        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        // initView must run first: it builds reportListAdapter and the views, which getMonthData
        // uses straight away.
        initView();
        initData();
    }

    private void initView() {
        mMonthText = getResources().getStringArray(R.array.calendar_month);
        ivleft = (ImageView) findViewById(R.id.ivleft);

        llNoInfo = (LinearLayout) findViewById(R.id.ll_no_info);
        // Kept invisible until a request settles, then switched by getMonthData.
        llNoInfo.setVisibility(View.INVISIBLE);
        tvTitleMonth = (TextView) findViewById(R.id.tvTitleMonth);
        tvTitleDay = (TextView) findViewById(R.id.tvTitleDay);

        ivCalendarLeft = (ImageButton) findViewById(R.id.ivCalendarLeft);
        ivCalendarRight = (ImageButton) findViewById(R.id.ivCalendarRight);

        slSchedule = (ScheduleLayoutNoList) findViewById(R.id.slSchedule);
        rvScheduleList = (RecyclerView) findViewById(R.id.rv_history);

        // Date taps on the calendar arrive in onClickDate, which decides whether to fetch.
        slSchedule.setOnCalendarClickListener(this);

        ivCalendarRight.setOnClickListener(this);
        ivCalendarLeft.setOnClickListener(this);

        tvTitleMonth.setOnClickListener(this);

        ivleft.setOnClickListener(this);

        initScheduleList();
    }

    private void initData() {
        calendar = Calendar.getInstance();
        // The first request uses today's date in the same dashed form that onClickDate builds.
        getMonthData(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()), "" + (calendar.get(Calendar.MONTH) + 1), "" + calendar.get(Calendar.YEAR));
    }

    private void initScheduleList() {
        Calendar c = Calendar.getInstance();
        // Setting the selection to today means a later tap on today does not repeat the first
        // request; it also makes the title show the today text.
        setCurrentSelectDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvScheduleList.setLayoutManager(layoutManager);

        reportListAdapter = new CalendarReportListAdapter(dayDatas, this);
        rvScheduleList.setAdapter(reportListAdapter);
    }

    /**
     * Resets the screen before the asynchronous call: hints and rows are cleared, and the list is
     * shown with the empty view hidden. A reply with code "200" and at least one entry fills the
     * rows. Any other reply clears them, hides the list and shows the empty view. An error clears
     * the rows but leaves the visibility as it was.
     */
    private void getMonthData(String time, String month, String year) {
        hints.clear();
        slSchedule.addTaskHints(hints);
        dayDatas.clear();
        reportListAdapter.notifyDataSetChanged();
        rvScheduleList.setVisibility(View.VISIBLE);
        llNoInfo.setVisibility(View.GONE);
        // Writes the static User.access_id, so any other code that reads it sees the id of the
        // user shown here.
        User.access_id = getIntent().getStringExtra("id");
        LoginApi.dynamicreportlist2(this, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                AllReportBeanV11 reportBeanV1 = new Gson().fromJson(s, AllReportBeanV11.class);
                // Every part of the chain must hold for rows to appear; an empty data list counts
                // as "no records".
                if (reportBeanV1 != null && reportBeanV1.resultCode.equals("200") && reportBeanV1.resultData != null && reportBeanV1.resultData.data != null && reportBeanV1.resultData.data.size() > 0) {
                    rvScheduleList.setVisibility(View.VISIBLE);
                    llNoInfo.setVisibility(View.GONE);
                    dayDatas.clear();
                    dayDatas.addAll(reportBeanV1.resultData.data);
                    reportListAdapter.notifyDataSetChanged();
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
                dayDatas.clear();
                reportListAdapter.notifyDataSetChanged();
            }
        }, "1", "1000", getIntent().getStringExtra("id"), time);
    }

    /**
     * 设置当前选择的日期
     *
     * @param year  年
     * @param month 月
     * @param day   日
     */
    private void setCurrentSelectDate(int year, int month, int day) {
        // Stores the 0-based selection and redraws the title from it.
        this.mCurrentSelectYear = year;
        this.mCurrentSelectMonth = month;
        this.mCurrentSelectDay = day;
        resetMainTitleDate(mCurrentSelectYear, mCurrentSelectMonth, mCurrentSelectDay);
    }

    /**
     * 设置主标题的日期显示
     */
    public void resetMainTitleDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Only the day line differs: today shows the today string, any other day the formatted day
        // number; the month line is built the same way in both branches from mMonthText[month].
        if (year == c.get(Calendar.YEAR) && month == c.get(Calendar.MONTH) && day == c.get(Calendar.DAY_OF_MONTH)) {
            tvTitleMonth.setText(String.format("%s%s", String.format(getString(R.string.calendar_year), year), mMonthText[month]));
            tvTitleDay.setText(getString(R.string.calendar_today));
        } else {
            tvTitleMonth.setText(String.format("%s%s", String.format(getString(R.string.calendar_year), year), mMonthText[month]));
            tvTitleDay.setText(String.format(getString(R.string.calendar_day), day));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCalendarLeft:
                // Both arrows only page the calendar view; a fetch happens only if a date tap
                // follows.
                moveToLastMonth();
                break;
            case R.id.ivCalendarRight:
                moveToNextMonth();
                break;
            case R.id.ivleft:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到上一月
     */
    public void moveToLastMonth() {
        isFromMonthMove = true;
        slSchedule.moveToLastMonth();
    }

    /**
     * 跳转到下一月
     */
    public void moveToNextMonth() {
        isFromMonthMove = true;
        slSchedule.moveToNextMonth();
    }

    /**
     * Builds a bottom wheel picker for years 1898 to 2002 that starts at 1992 and hides the day
     * column; both buttons only dismiss the dialog, and no date is read from it.
     */
    private void pickDate() {
        BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
        bottomDialog.setLayoutRes(R.layout.dialog_date_picker)
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        WheelDatePickerV1 wdp = (WheelDatePickerV1) v.findViewById(R.id.wheel_date_picker);
                        wdp.setAtmospheric(true);
                        wdp.setCurved(true);
                        wdp.setYearStart(1898);
                        wdp.setYearEnd(2002);
                        wdp.setSelectedYear(1992);
                        wdp.setSelectedItemTextColor(Color.BLACK);
                        wdp.setItemTextColor(Color.parseColor("#686868"));
                        wdp.setDayVisibility(View.GONE);
                        v.findViewById(R.id.btnCancle).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                            }
                        });
                        v.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                            }
                        });
                    }
                })
                .setDimAmount(0.1f)
                .setHeight(DisplayUtil.dip2px(activity, 220));
        bottomDialog.show();
    }


    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void onPageChange(int year, int month, int day) {
    }

    @Override
    public void onClickDate(int year, int month, int day) {
        // month is 0-based. Month and day are padded to two digits, e.g. month 2 and day 5 give
        // "03" and "05". The request time is dashed "yyyy-MM-dd", as in initData.
        int month1 = month + 1;
        String monthS = month1 + "";
        String dayS2 = day + "";
        // The padded strings feed both monthS and the request time, so month 12 and day 31 stay
        // "12" and "31", while month 0 becomes "01".
        if (Integer.valueOf(monthS) < 10) {
            monthS = "0" + month1;
        }
        if (Integer.valueOf(dayS2) < 10) {
            dayS2 = "0" + dayS2;
        }
        this.monthS = year + "-" + monthS;
        // The check runs against the old selection before it is overwritten below; tapping the
        // selected date again sends no request, while a change in day, month or year does.
        if (month != mCurrentSelectMonth || year != mCurrentSelectYear || mCurrentSelectDay != day) {
            getMonthData(year + "-" + monthS + "-" + dayS2, month1 + "", year + "");
        }
        // Must come after the check above, or the new date would always equal the stored one and
        // no request would be sent.
        setCurrentSelectDate(year, month, day);
    }

    // 月视图跳转
    public void moveToSelectMonth(int year, int month) {
        isFromMonthMove = true;
        // Here month is 1-based and is turned into the calendar's 0-based month, opening on day 1.
        slSchedule.initData(year, month - 1, 1);
    }
}
