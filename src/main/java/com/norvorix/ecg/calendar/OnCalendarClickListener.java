package com.norvorix.ecg.calendar;

/**
 * Callbacks of the month calendar. month is 0-based.
 */
public interface OnCalendarClickListener {

    void onClickDate(int year, int month, int day);

    void onPageChange(int year, int month, int day);
}
