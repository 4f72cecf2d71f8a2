/*
 * Checks the patient's reports: the Report tab's list with pull-to-refresh, its empty and offline
 * states, the ECG calendar, and the Holter PDF viewer. Each test logs in through the local login
 * helper against the server, and onReportTab builds MainActivity from the resulting intent and
 * taps the tab by its title. The tests expect patient 13900000001 to have a report today and one
 * yesterday, and 13900000003 to have none. Small helpers walk the view tree to find text and
 * calendar cells and send a drag as raw touch events; closeHome ends the home screen after each
 * test that opened it.
 */
package com.norvorix.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;
import com.norvorix.ecg.base.api.Api;
import com.norvorix.ecg.doctor.ReportAct;
import com.norvorix.ecg.report.ECGCalendarActivity;
import com.norvorix.ecg.report.HolterReportDetailActivity1;
import com.norvorix.ecg.user.LoginActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.lang.reflect.Field;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PatientReportTest extends AppTestBase {

    /** Logs the patient in with an SMS code on LoginActivity; returns the screen it opens. */
    private Intent login(String phone) {
        // grantAll runs before the screen is built; the Holter test later denies storage on
        // purpose.
        grantAll();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        login.findViewById(R.id.tvYzm).performClick();
        // Unlike PatientLoginTest.smsLogin, this waits only until the server holds a code, and it
        // does not end the countdown.
        waitFor(() -> server.lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.etPassword)).setText(server.lastSmsCode(phone));
        login.findViewById(R.id.llche).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);
        return nextStarted(login);
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; returns null when
     * there is none.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        // The loop runs only for ViewGroups; any other view ends once the TextView check has been
        // made.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the tab (or any view) showing this text: the nearest clickable view around it. */
    private static void tap(View root, String text) {
        View v = withText(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /**
     * Kept so that closeHome can end MainActivity's lifecycle; it is null when a test never opened
     * home.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> home;

    @org.junit.After
    public void closeHome() {
        if (home != null) home.pause().stop().destroy();
    }

    /** The patient's home, MainActivity, with its Report tab chosen. */
    private MainActivity onReportTab(String phone) {
        home = Robolectric.buildActivity(MainActivity.class, login(phone)).setup();
        MainActivity main = home.get();
        // ss19 is the Report tab's title, as the names list in PatientMainTest shows.
        tap(main.findViewById(R.id.magic_indicator), main.getString(R.string.ss19));
        return main;
    }

    private static View reportView(MainActivity main) {
        // Finds the tab's fragment by its type, not by its position.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ECGReportFragment) return f.getView();
        }
        throw new AssertionError("no report tab");
    }

    private static void pullDown(View v) {
        // All four events share one down time; y goes from 10 to 400 at x 100, a downward drag of
        // 390 px.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
    }

    @Test
    public void reportTabListsMyReportsAndARowOpensItsAdviceAndPdf() {
        MainActivity main = onReportTab("13900000001");
        View tab = reportView(main);
        ListView list = tab.findViewById(R.id.listView);
        SmartRefreshLayout refresh = tab.findViewById(R.id.refreshLayout);
        // The first load also runs the refresh spinner, so the test waits for both rows and for
        // the spinner to stop.
        waitFor(() -> list.getAdapter().getCount() == 2 && !refresh.isRefreshing());
        pullDown(refresh);
        // The drag starts a refresh right away, and it finishes with the same two rows.
        assertTrue(refresh.isRefreshing());
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(2, list.getAdapter().getCount());
        // newest first: today's report, then yesterday's, which the doctor has answered
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(LocalDate.now().minusDays(1) + " 09:00:00", ((TextView) row.findViewById(R.id.tv_report_time)).getText().toString());
        // Opening the row starts ReportAct for that report.
        list.performItemClick(row, 1, 1);
        ReportAct report = Robolectric.buildActivity(ReportAct.class, nextStarted(main)).setup().get();
        TextView advice = report.findViewById(R.id.tv);
        // The advice tab shows the doctor's answer once it has loaded from the server.
        waitFor(() -> "注意休息，按时服药，一月后复查。".equals(advice.getText().toString()));
        tap(report.findViewById(R.id.magic_indicator1), "报告");
        PDFView pdf = report.findViewById(R.id.pdf);
        // Switching to the 报告 tab loads the report PDF, which has one page.
        waitFor(() -> pdf.getPageCount() == 1);
    }

    @Test
    public void withoutReportsTheEmptyStateShowsAndAFailedRefreshStopsTheSpinner() throws Exception {
        // 13900000003 has no reports, so the list is replaced by noReport.
        View tab = reportView(onReportTab("13900000003"));
        SmartRefreshLayout refresh = tab.findViewById(R.id.refreshLayout);
        waitFor(() -> tab.findViewById(R.id.noReport).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.listView).getVisibility());
        // the last token refresh is over 30 s old, and the server cannot be reached
        Field time = Api.class.getDeclaredField("time");
        time.setAccessible(true);
        time.setLong(null, 0);
        // With the server stopped, the refresh's requests fail, yet the spinner must still stop.
        server.stop();
        pullDown(refresh);
        assertTrue(refresh.isRefreshing());
        waitFor(() -> !refresh.isRefreshing());
    }

    private static TextView dayCell(ECGCalendarActivity c, int day) {
        // Child 0 of slSchedule is skipped; each later child is a week row whose cells carry their
        // day number as an Integer tag.
        ViewGroup weeks = c.findViewById(R.id.slSchedule);
        for (int w = 1; w < weeks.getChildCount(); w++) {
            ViewGroup week = (ViewGroup) weeks.getChildAt(w);
            for (int d = 0; d < week.getChildCount(); d++) {
                // Cells with a null tag or a tag that is not an Integer never match.
                if (Integer.valueOf(day).equals(week.getChildAt(d).getTag())) return (TextView) week.getChildAt(d);
            }
        }
        throw new AssertionError("no day " + day);
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void calendarShowsMonthDotsListsATappedDaysReportsAndPagesMonths() {
        MainActivity main = onReportTab("13900000001");
        // base_iv_right on the Report tab opens ECGCalendarActivity.
        reportView(main).findViewById(R.id.base_iv_right).performClick();
        ECGCalendarActivity cal = Robolectric.buildActivity(ECGCalendarActivity.class, nextStarted(main)).setup().get();
        RecyclerView.Adapter rows = ((RecyclerView) cal.findViewById(R.id.rv_history)).getAdapter();
        View none = cal.findViewById(R.id.ll_no_info);
        LocalDate today = LocalDate.now();
        // The calendar opens on today and lists its one report.
        waitFor(() -> rows.getItemCount() == 1);
        // A day with reports ends its label with the ● character, U+25CF.
        assertTrue(dayCell(cal, today.getDayOfMonth()).getText().toString().endsWith("\u25CF"));
        // On the 3rd this picks 25, on the 21st it picks 5; both days exist in every month, and
        // the pick is always at least five days from today.
        int other = today.getDayOfMonth() <= 20 ? 25 : 5; // neither today nor yesterday
        assertFalse(dayCell(cal, other).getText().toString().endsWith("\u25CF"));
        dayCell(cal, other).performClick();
        waitFor(() -> none.getVisibility() == View.VISIBLE && rows.getItemCount() == 0);
        dayCell(cal, today.getDayOfMonth()).performClick();
        waitFor(() -> rows.getItemCount() == 1);
        // Row 0 is read by creating and binding a holder directly, apart from any layout pass.
        RecyclerView.ViewHolder row = rows.createViewHolder((ViewGroup) cal.findViewById(R.id.rv_history), 0);
        rows.bindViewHolder(row, 0);
        assertEquals(today + " 08:30:00", ((TextView) row.itemView.findViewById(R.id.tv_report_time)).getText().toString());
        row.itemView.performClick();
        Intent holter = nextStarted(cal);
        assertEquals(HolterReportDetailActivity1.class.getName(), holter.getComponent().getClassName());
        // The row passes the report file's id, F1001, as the extra id.
        assertEquals("F1001", holter.getStringExtra("id"));
        // the arrows page to the last month and back, loading each: no report on that day there, today's dot here
        cal.findViewById(R.id.ivCalendarLeft).performClick();
        String[] months = cal.getResources().getStringArray(R.array.calendar_month);
        LocalDate last = today.minusMonths(1);
        // The title is the year, then 年, then the month's name from calendar_month, whose index 0
        // is January.
        assertEquals(last.getYear() + "年" + months[last.getMonthValue() - 1], ((TextView) cal.findViewById(R.id.tvTitleMonth)).getText().toString());
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        cal.findViewById(R.id.ivCalendarRight).performClick();
        // Just after paging back, the dot is not there yet; it appears once this month's data has
        // loaded again.
        assertFalse(dayCell(cal, today.getDayOfMonth()).getText().toString().endsWith("\u25CF"));
        waitFor(() -> dayCell(cal, today.getDayOfMonth()).getText().toString().endsWith("\u25CF"));
    }

    @Test
    public void holterReportDownloadsThePdfWithoutStoragePermissionAndLaterShowsTheCachedCopyFirst() {
        // Only the login's side effects are needed; the intent it returns is not used.
        login("13900000001");
        // the pdf is kept in the app's own files, so a patient who declined storage still sees it
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // as a calendar row opens it: "id" is the report file's id
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HolterReportDetailActivity1.class).putExtra("id", "F1001");
        HolterReportDetailActivity1 first = Robolectric.buildActivity(HolterReportDetailActivity1.class, open).setup().get();
        assertNull(nextStarted(first)); // asks for no permission
        PDFView pdf = first.findViewById(R.id.pdf);
        waitFor(() -> pdf.getFile() != null);
        // The cached file is named 1001, an underscore, then the id F1001.
        assertEquals("1001_F1001.pdf", pdf.getFile().getName());
        assertEquals(1, pdf.getPageCount());
        // A second screen for the same id points at the same file at once, with no wait.
        PDFView again = Robolectric.buildActivity(HolterReportDetailActivity1.class, open).setup().get().findViewById(R.id.pdf);
        assertEquals(pdf.getFile(), again.getFile());
    }
}
