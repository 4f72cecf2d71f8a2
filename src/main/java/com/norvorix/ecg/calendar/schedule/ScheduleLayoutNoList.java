/*
 * Shows one month as a grid of day cells driven by the fields year, month and day. selectDay is
 * the single path that changes the date: it clamps the day, calls refresh to repaint every cell,
 * then notifies the listener. The constructor starts on today through refresh alone, so no
 * callback fires until a tap, a page move or initData. Hints are bare day numbers with no month,
 * so after a page change they stay on the same day numbers until addTaskHints replaces them.
 */
package com.norvorix.ecg.calendar.schedule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvorix.ecg.calendar.OnCalendarClickListener;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Month calendar: a week-day header and six rows of seven day cells. Days in the task hints get a
 * dot, the selected day a filled circle. Tapping a day or paging to another month selects a day
 * and reports it to the listener (month 0-based).
 */
public class ScheduleLayoutNoList extends LinearLayout {

    /**
     * 6 × 7 cells fit any month: one starting on Saturday with 31 days needs 6 + 31 = 37 cells,
     * more than five rows.
     */
    private final TextView[] cells = new TextView[42];
    private final Set<Integer> hints = new HashSet<>();
    private OnCalendarClickListener listener;
    /**
     * Selected date; month is 0-based as in Calendar.
     */
    private int year, month, day;

    public ScheduleLayoutNoList(Context context) {
        this(context, null);
    }

    public ScheduleLayoutNoList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // getShortWeekdays is indexed by the Calendar constants SUNDAY (1) to SATURDAY (7), so the
        // loop below starts at SUNDAY.
        String[] weekDays = new DateFormatSymbols().getShortWeekdays();
        LinearLayout header = new LinearLayout(context);
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            header.addView(cell(context, weekDays[i], (int) (28 * density)), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(header);
        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < 7; c++) {
                final TextView cell = cell(context, "", (int) (44 * density));
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cells outside the month have a null tag, so taps on them are ignored.
                        if (cell.getTag() != null) {
                            // pageChange false: a tap reports only onClickDate.
                            selectDay(year, month, (Integer) cell.getTag(), false);
                        }
                    }
                });
                // Row-major index, which refresh uses to map cell i to a day number.
                cells[r * 7 + c] = cell;
                row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row);
        }
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH);
        day = today.get(Calendar.DAY_OF_MONTH);
        // Draws the starting month; the listener is not set yet and is not called.
        refresh();
    }

    private static TextView cell(Context context, String text, int height) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setHeight(height);
        tv.setText(text);
        tv.setTextColor(Color.parseColor("#333333"));
        return tv;
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.listener = listener;
    }

    /** Days of the shown month that get a dot; replaces the previous hints. */
    public void addTaskHints(List<Integer> days) {
        // Clearing first makes this a replacement, so days absent from the new list lose their
        // dot.
        hints.clear();
        hints.addAll(days);
        refresh();
    }

    public void moveToLastMonth() {
        // January (0) goes back to December (11) of the previous year; the day is kept and clamped
        // in selectDay, e.g. March 31 becomes February 28 or 29.
        selectDay(month == 0 ? year - 1 : year, month == 0 ? 11 : month - 1, day, true);
    }

    public void moveToNextMonth() {
        selectDay(month == 11 ? year + 1 : year, month == 11 ? 0 : month + 1, day, true);
    }

    public void initData(int year, int month, int day) {
        // Reports both onClickDate and onPageChange, like a page move.
        selectDay(year, month, day, true);
    }

    private void selectDay(int y, int m, int d, boolean pageChange) {
        Calendar c = Calendar.getInstance();
        // clear drops the current time fields, so only year, month and day 1 are set before asking
        // for the month length.
        c.clear();
        c.set(y, m, 1);
        year = y;
        month = m;
        // Keeps the day within the month, e.g. day 31 in April (month 3) becomes 30.
        day = Math.min(d, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        refresh();
        if (listener != null) {
            // onClickDate fires on every selection; onPageChange follows only for page moves and
            // initData.
            listener.onClickDate(year, month, day);
            if (pageChange) {
                listener.onPageChange(year, month, day);
            }
        }
    }

    private void refresh() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        // Offset of day 1 in the Sunday-first grid: Sunday gives 0, Saturday 6.
        int first = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar today = Calendar.getInstance();
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            // Cell index to day: with first = 3, cell 3 is day 1 and cells 0 to 2 stay blank.
            int d = i - first + 1;
            // Cells are reused across months, so an old selection circle must be cleared each
            // pass.
            cell.setBackground(null);
            if (d < 1 || d > days) {
                cell.setText("");
                cell.setTag(null);
                continue;
            }
            cell.setTag(d);
            if (hints.contains(d)) {
                // The day number with a dot on a second line; the span shrinks only the final dot
                // character to half size.
                SpannableString s = new SpannableString(d + "\n\u25CF");
                s.setSpan(new RelativeSizeSpan(0.5f), s.length() - 1, s.length(), 0);
                cell.setText(s);
            } else {
                cell.setText(String.valueOf(d));
            }
            boolean isToday = year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH)
                    && d == today.get(Calendar.DAY_OF_MONTH);
            // The selected day takes precedence, so today is shown in blue text only when it is
            // not selected.
            if (d == day) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(Color.parseColor("#0B78E3"));
                cell.setBackground(circle);
                cell.setTextColor(Color.WHITE);
            } else {
                cell.setTextColor(Color.parseColor(isToday ? "#0B78E3" : "#333333"));
            }
        }
    }
}
