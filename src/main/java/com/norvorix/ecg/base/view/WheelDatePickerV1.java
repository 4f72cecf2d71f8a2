/*
 * setDayVisibility applies one View visibility value to the day wheel and its label together, so
 * they hide or show as a pair.
 */
package com.norvorix.ecg.base.view;

import android.content.Context;
import android.util.AttributeSet;

import com.aigestudio.wheelpicker.widgets.WheelDatePicker;

/**
 * Year/month/day wheel whose day column can be hidden (month pickers).
 */
public class WheelDatePickerV1 extends WheelDatePicker {

    public WheelDatePickerV1(Context context) {
        super(context);
    }

    public WheelDatePickerV1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDayVisibility(int visibility) {
        getWheelDayPicker().setVisibility(visibility);
        getTextViewDay().setVisibility(visibility);
    }
}
