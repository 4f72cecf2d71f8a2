/*
 * Exercises the doctor's report flows under Robolectric: a patient's reports split into awaiting
 * and interpreted lists, writing advice, the report screen's advice and downloaded PDF, and
 * opening a report from a calendar. Screens are built from intents captured with nextStarted. The
 * static User.access_id1 is set to the patient before each report screen is built, including when
 * a report screen is opened directly with an id or sId extra. Some tests step the main looper by
 * hand with stepUntil so they can act while a download is still running, and they check files
 * under the external storage download folder.
 */
package com.norvorix.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;
import com.lzy.okgo.OkGo;
import com.norvorix.ecg.calendar.schedule.ScheduleLayoutNoList;
import com.norvorix.ecg.doctor.AddYizhuActivity;
import com.norvorix.ecg.doctor.DocLogoBean;
import com.norvorix.ecg.doctor.JieduReportActivity;
import com.norvorix.ecg.doctor.ReportAct;
import com.norvorix.ecg.doctor.UserECGCalendarActivity;
import com.norvorix.ecg.report.model.User;
import com.norvorix.ecg.user.UserMrg;

import java.io.File;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class DoctorReportTest extends AppTestBase {

    /** Doctor 9001 logged in, and the patient row's report action tapped (UserListAdapter sets access_id1 and starts the list). */
    private static JieduReportActivity openReports(String patient, String name) {
        return reports(patient, name).get();
    }

    /**
     * Stores doctor 9001, calls UserMrg.initWork and sets the static access_id1 before building
     * the list with the id and title extras; the controller is returned so a test can pause and
     * later resume the list.
     */
    private static ActivityController<JieduReportActivity> reports(String patient, String name) {
        DocLogoBean.ResultDataBean doctor = new DocLogoBean.ResultDataBean();
        doctor.uid = "9001";
        UserMrg.saveUserBean(doctor);
        UserMrg.initWork();
        User.access_id1 = patient;
        return Robolectric.buildActivity(JieduReportActivity.class,
                new Intent().putExtra("id", patient).putExtra("title", name)).setup();
    }

    private static String rowTime(ListView list, int row) {
        // A fresh row view is made for each call, so it reflects the adapter's data at that
        // moment.
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(R.id.tv_report_time)).getText().toString();
    }

    private static Intent clickRow(Activity a, ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return nextStarted(a);
    }

    private static void openTab(ReportAct a, int index) {
        // idle runs after the tap so the chosen tab's page and its pending work are in place
        // before the test reads it.
        tapTab(a, index);
        idle();
    }

    private static void tapTab(ReportAct a, int index) {
        // The navigator's first child holds the tab titles, and the index-th one is clicked; the
        // looper is not run, so stepUntil can watch what happens next.
        MagicIndicator mi = a.findViewById(R.id.magic_indicator1);
        ((ViewGroup) mi.getNavigator().getChildAt(0)).getChildAt(index).performClick();
    }

    private static String advice(ReportAct a) {
        // The advice text on the report screen.
        return ((TextView) a.findViewById(R.id.tv)).getText().toString();
    }

    @Test
    public void patientReportsSplitIntoAwaitingAndInterpreted() {
        JieduReportActivity a = openReports("1001", "张三");
        ListView top = a.findViewById(R.id.listView), bottom = a.findViewById(R.id.listView1);
        // The two lists fill from separate replies, so the wait covers both counts.
        waitFor(() -> top.getAdapter().getCount() == 1 && bottom.getAdapter().getCount() == 1);
        assertTrue(rowTime(top, 0).startsWith("剩余时间：19:59:")); // seeded 20 hours left
        // The interpreted row shows its time, seeded as yesterday at 15:00.
        assertEquals(LocalDate.now().minusDays(1) + " 15:00:00", rowTime(bottom, 0));

        // A patient with no reports must show both empty texts.
        JieduReportActivity none = openReports("1003", "赵五");
        waitFor(() -> none.findViewById(R.id.noReport).getVisibility() == View.VISIBLE
                && none.findViewById(R.id.noReport1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void savedAdviceMovesReportToInterpreted() {
        ActivityController<JieduReportActivity> shown = reports("1001", "张三");
        JieduReportActivity list = shown.get();
        ListView top = list.findViewById(R.id.listView);
        waitFor(() -> top.getAdapter().getCount() == 1);
        // The add-advice screen is built from the awaiting row's intent; the list is then paused
        // and stopped, as it is while another screen covers it.
        AddYizhuActivity add = Robolectric.buildActivity(AddYizhuActivity.class, clickRow(list, top, 0)).setup().get();
        shown.pause().stop();
        TextView conclusion = add.findViewById(R.id.tv1);
        waitFor(() -> conclusion.getText().toString().equals("窦性心律，平均心率72次/分"));
        add.findViewById(R.id.tv).performClick();
        assertEquals("5001", nextStarted(add).getStringExtra("id")); // the link to the report

        View save = add.findViewById(R.id.base_tv_right);
        save.performClick();
        // A save with no advice typed is refused with a toast and the screen stays open.
        assertEquals("请输入医嘱", lastToast());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.et)).setText("建议一周后复查动态心电图");
        save.performClick();
        assertTrue(add.isFinishing());
        // Waits until OkGo's OkHttp client has no running calls, so the save has reached the
        // server before the list comes back.
        waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);

        shown.restart().resume(); // back on the list it was opened from
        ListView bottom = list.findViewById(R.id.listView1);
        // The awaiting list is now empty and the interpreted list holds the seeded report plus
        // this one.
        waitFor(() -> bottom.getAdapter().getCount() == 2
                && list.findViewById(R.id.noReport).getVisibility() == View.VISIBLE);
        // The newly interpreted report is first and carries today's date.
        assertTrue(rowTime(bottom, 0).startsWith(LocalDate.now().toString()));
        ReportAct report = Robolectric.buildActivity(ReportAct.class, clickRow(list, bottom, 0)).setup().get();
        waitFor(() -> advice(report).equals("建议一周后复查动态心电图"));
    }

    @Test
    public void reportShowsAdviceAndDownloadedPdf() {
        grantAll();
        JieduReportActivity list = openReports("1001", "张三");
        ListView bottom = list.findViewById(R.id.listView1);
        waitFor(() -> bottom.getAdapter().getCount() == 1);
        ReportAct a = Robolectric.buildActivity(ReportAct.class, clickRow(list, bottom, 0)).setup().get();
        waitFor(() -> advice(a).equals("注意休息，按时服药，一月后复查。"));
        // Tab 1 is the PDF page.
        openTab(a, 1);
        PDFView pdf = a.findViewById(R.id.pdf);
        waitFor(() -> pdf.getFile() != null);
        // The file name joins the patient id and the report's sId.
        assertEquals("1001_F1002.pdf", pdf.getFile().getName());
        assertEquals(1, pdf.getPageCount());
        // The loading dialog is closed once the PDF is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reportWithoutPdfClosesSpinnerAndShowsNothing() {
        grantAll();
        User.access_id1 = "1002";
        // Report 5004 of patient 1002 is opened directly, without a list.
        ReportAct a = Robolectric.buildActivity(ReportAct.class, new Intent().putExtra("id", "5004")).setup().get();
        openTab(a, 1);
        // Passes only after a dialog has been shown and then dismissed.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((PDFView) a.findViewById(R.id.pdf)).getFile());
    }

    /** Runs the main looper's tasks one at a time until the condition holds, so no reply is handled past it. */
    private static void stepUntil(BooleanSupplier condition) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Wall-clock limit of 30 seconds, after which the test fails with a timeout.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // With nothing queued, it sleeps briefly so background threads can post their replies;
            // otherwise it runs exactly one task and checks again, so no more than one task runs
            // after the condition first holds.
            if (main.isIdle()) SystemClock.sleep(5);
            else main.runOneTask();
        }
    }

    @Test
    public void reportSpinnerClosesWhenTheDownloadCannotBeFiled() {
        grantAll();
        User.access_id1 = "1001";
        File report = new File(Environment.getExternalStorageDirectory() + "/download/1001_F1002.pdf");
        // The report is opened once by sId and once by id; both must lead to the same file path.
        for (Intent open : new Intent[]{new Intent().putExtra("sId", "F1002"), new Intent().putExtra("id", "5002")}) {
            ReportAct a = Robolectric.buildActivity(ReportAct.class, open).setup().get();
            tapTab(a, 1);
            // Stops as soon as the spinner is showing, before the download reply is handled.
            stepUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertTrue(report.mkdirs()); // a folder now holds the report's name: the download cannot be renamed to it
            // The spinner must still close when the file cannot be put in place, and no file is
            // shown.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertNull(((PDFView) a.findViewById(R.id.pdf)).getFile());
            // The folder is removed so the next pass starts with the name free again.
            assertTrue(report.delete());
        }
    }

    @Test
    public void reportScreenRecreatedOrLeftEarlyStaysWhole() {
        grantAll();
        User.access_id1 = "1001";
        ActivityController<ReportAct> turned = Robolectric.buildActivity(ReportAct.class, new Intent().putExtra("id", "5002")).setup();
        openTab(turned.get(), 1);
        turned.recreate(); // the screen is rotated
        ViewGroup pages = turned.get().findViewById(R.id.fragment_container);
        int shown = 0;
        for (int i = 0; i < pages.getChildCount(); i++) if (pages.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
        // After recreation the container must hold exactly the two tab pages, with only one of
        // them visible.
        assertEquals(2, pages.getChildCount());
        assertEquals(1, shown);
        waitFor(() -> advice(turned.get()).equals("注意休息，按时服药，一月后复查。"));

        ActivityController<ReportAct> left = Robolectric.buildActivity(ReportAct.class, new Intent().putExtra("id", "5002")).setup();
        tapTab(left.get(), 1);
        stepUntil(() -> left.get().findViewById(R.id.pdf) != null); // the report's request is sent
        left.get().findViewById(com.calnovo.baselibrary.R.id.base_iv_left).performClick();
        // The screen is paused, stopped and destroyed after the back tap, while its request is
        // still pending.
        left.pause().stop().destroy();
        awaitReplies(); // its reply reaches the fragment of a screen that is gone
    }

    @Test
    public void calendarListsDayReportsAndOpensReport() {
        grantAll();
        JieduReportActivity list = openReports("1001", "张三");
        // The title bar's right icon starts the calendar.
        list.findViewById(R.id.base_iv_right).performClick();
        UserECGCalendarActivity cal = Robolectric.buildActivity(UserECGCalendarActivity.class, nextStarted(list)).setup().get();
        View noInfo = cal.findViewById(R.id.ll_no_info);
        waitFor(() -> noInfo.getVisibility() == View.VISIBLE); // nothing interpreted today
        TextView month = cal.findViewById(R.id.tvTitleMonth);
        String thisMonth = month.getText().toString();
        // Moving one month forward and then back must bring back the same month title.
        cal.findViewById(R.id.ivCalendarRight).performClick();
        assertFalse(thisMonth.equals(month.getText().toString()));
        cal.findViewById(R.id.ivCalendarLeft).performClick();
        assertEquals(thisMonth, month.getText().toString());

        LocalDate yesterday = LocalDate.now().minusDays(1);
        // When yesterday falls in the previous month, as on the first day of a month, the calendar
        // is moved back one month first.
        if (yesterday.getMonthValue() != LocalDate.now().getMonthValue()) {
            cal.findViewById(R.id.ivCalendarLeft).performClick();
        }
        awaitReplies(); // the months' loads are answered before the day is tapped
        dayCell(cal.findViewById(R.id.slSchedule), yesterday.getDayOfMonth()).performClick();
        RecyclerView rv = cal.findViewById(R.id.rv_history);
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && rv.getVisibility() == View.VISIBLE);
        // A view holder of type 0 is created and bound by hand to get a clickable first row.
        RecyclerView.ViewHolder row = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        Intent open = nextStarted(cal);
        assertEquals("F1002", open.getStringExtra("sId"));

        ReportAct a = Robolectric.buildActivity(ReportAct.class, open).setup().get();
        // Opened from the calendar by sId, the advice is checked right after setup.
        assertEquals("注意休息，按时服药，一月后复查。", advice(a));
        openTab(a, 1);
        PDFView pdf = a.findViewById(R.id.pdf);
        waitFor(() -> pdf.getFile() != null);
        assertEquals("1001_F1002.pdf", pdf.getFile().getName());
    }

    /**
     * Row 0 is skipped, and each cell in the rows after it is matched by its tag, which holds the
     * day of the month as an Integer; for example, day 5 matches the cell tagged 5.
     */
    private static View dayCell(ScheduleLayoutNoList calendar, int day) {
        for (int r = 1; r < calendar.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) calendar.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (Integer.valueOf(day).equals(row.getChildAt(c).getTag())) return row.getChildAt(c);
            }
        }
        // Fails the test when no cell carries the day's tag.
        throw new AssertionError("no cell for day " + day);
    }
}
