// Stand-in for com.aigestudio.wheelpicker.widgets.WheelDatePicker: three WheelPickers (year, month, day)
// side by side; the day wheel follows the length of the chosen month. Starts on today's date.
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WheelDatePicker extends LinearLayout implements WheelPicker.OnItemSelectedListener {
    private final WheelPicker yearPicker;
    private final WheelPicker monthPicker;
    private final WheelPicker dayPicker;
    private final TextView textViewDay;
    private int yearStart = 1900;
    private int yearEnd = 2100;

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = addWheel("\u5e74");
        monthPicker = addWheel("\u6708");
        dayPicker = addWheel("\u65e5");
        textViewDay = (TextView) getChildAt(getChildCount() - 1);
        Calendar today = Calendar.getInstance();
        fillYears(today.get(Calendar.YEAR));
        monthPicker.setData(numbers(1, 12));
        monthPicker.setSelectedItemPosition(today.get(Calendar.MONTH));
        updateDays(today.get(Calendar.DAY_OF_MONTH));
    }

    private WheelPicker addWheel(String unit) {
        WheelPicker picker = new WheelPicker(getContext());
        picker.setOnItemSelectedListener(this);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        TextView label = new TextView(getContext());
        label.setText(unit);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return picker;
    }

    private static List<Integer> numbers(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    private void fillYears(int selectedYear) {
        yearPicker.setData(numbers(yearStart, yearEnd));
        yearPicker.setSelectedItemPosition(selectedYear - yearStart);
    }

    private void updateDays(int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(getCurrentYear(), getCurrentMonth() - 1, 1);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayPicker.setData(numbers(1, max));
        dayPicker.setSelectedItemPosition(Math.min(day, max) - 1);
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        if (picker != dayPicker) {
            updateDays(getCurrentDay());
        }
    }

    public void setYearStart(int start) {
        int year = getCurrentYear();
        yearStart = start;
        fillYears(year);
        updateDays(getCurrentDay());
    }

    public void setYearEnd(int end) {
        int year = getCurrentYear();
        yearEnd = end;
        fillYears(year);
        updateDays(getCurrentDay());
    }

    public void setSelectedYear(int year) {
        yearPicker.setSelectedItemPosition(year - yearStart);
        updateDays(getCurrentDay());
    }

    public int getCurrentYear() {
        return yearStart + yearPicker.getCurrentItemPosition();
    }

    /** 1 = January. */
    public int getCurrentMonth() {
        return monthPicker.getCurrentItemPosition() + 1;
    }

    public int getCurrentDay() {
        return dayPicker.getCurrentItemPosition() + 1;
    }

    public void setAtmospheric(boolean atmospheric) {
        yearPicker.setAtmospheric(atmospheric);
        monthPicker.setAtmospheric(atmospheric);
        dayPicker.setAtmospheric(atmospheric);
    }

    public void setCurved(boolean curved) {
        yearPicker.setCurved(curved);
        monthPicker.setCurved(curved);
        dayPicker.setCurved(curved);
    }

    public void setSelectedItemTextColor(int color) {
        yearPicker.setSelectedItemTextColor(color);
        monthPicker.setSelectedItemTextColor(color);
        dayPicker.setSelectedItemTextColor(color);
    }

    public void setItemTextColor(int color) {
        yearPicker.setItemTextColor(color);
        monthPicker.setItemTextColor(color);
        dayPicker.setItemTextColor(color);
    }

    public WheelPicker getWheelDayPicker() {
        return dayPicker;
    }

    /** The unit label after the day wheel. */
    public TextView getTextViewDay() {
        return textViewDay;
    }
}
