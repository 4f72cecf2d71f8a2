/*
 * Drives the doctor-side screens under Robolectric against seeded server data: the service-day
 * list and the per-day record list it opens, the message menu and its two message lists, and
 * paging past the last page. Each test starts from the user saved in loggedInDoctor, builds an
 * activity, waits until its adapter reaches an expected count, then reads rows by asking the
 * adapter for row views. A screen started by a click is captured with nextStarted and rebuilt from
 * that intent, so intent extras are what carry state from one screen to the next.
 */
package com.norvorix.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvorix.ecg.doctor.DocLogoBean;
import com.norvorix.ecg.doctor.JieduListAct;
import com.norvorix.ecg.doctor.MyNewsActivity;
import com.norvorix.ecg.doctor.MyServiceListActivity;
import com.norvorix.ecg.doctor.NewsListActivity;
import com.norvorix.ecg.user.UserMrg;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DoctorServiceTest extends AppTestBase {

    /** Doctor 9001 logged in, as the main screen (whose MeFragment starts these screens) leaves it. */
    @Before
    public void loggedInDoctor() {
        // Only uid is set on the bean; initWork is called after saveUserBean, so whatever it
        // prepares sees uid 9001 already stored.
        DocLogoBean.ResultDataBean doctor = new DocLogoBean.ResultDataBean();
        doctor.uid = "9001";
        UserMrg.saveUserBean(doctor);
        UserMrg.initWork();
    }

    /**
     * Builds a fresh row view through the adapter (convertView null) and reads the TextView with
     * the given id, so rows can be read without the list being laid out or scrolled.
     */
    private static String text(ListView list, int row, int id) {
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Row 0 is today's day with its count and service types; clicking it passes that date as the
     * verificationTime extra, and the screen built from that intent lists two records.
     */
    @Test
    public void serviceDaysOpenThatDaysRecords() {
        MyServiceListActivity days = Robolectric.buildActivity(MyServiceListActivity.class).setup().get();
        ListView list = days.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        String today = LocalDate.now().toString();
        assertEquals(today, text(list, 0, R.id.tv_report_name));
        assertEquals("2次", text(list, 0, R.id.tv_report_name2));
        assertEquals("常规心电解读、加急心电解读", text(list, 0, R.id.tv_report_name1));

        // performItemClick with the row view, position 0 and id 0 fires the list's item listener
        // as a tap would; the started intent is captured rather than launched.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = nextStarted(days);
        assertEquals(today, next.getStringExtra("verificationTime"));
        JieduListAct records = Robolectric.buildActivity(JieduListAct.class, next).setup().get();
        ListView rows = records.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals("张三", text(rows, 0, R.id.name));
        assertEquals(today + " 08:35:00", text(rows, 0, R.id.name1));
        assertEquals("加急心电解读", text(rows, 1, R.id.name2));
    }

    /**
     * rl1 and rl2 both start NewsListActivity; only the started intent differs, so each list's
     * first row shows which message type that intent selected.
     */
    @Test
    public void messagesListedByType() {
        MyNewsActivity menu = Robolectric.buildActivity(MyNewsActivity.class).setup().get();
        menu.findViewById(R.id.rl1).performClick();
        NewsListActivity patient = Robolectric.buildActivity(NewsListActivity.class, nextStarted(menu)).setup().get();
        ListView list = patient.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("患者张三提交了新的心电报告，等待解读。", text(list, 0, R.id.tv_report_name));
        assertEquals(LocalDate.now() + " 08:35:00", text(list, 0, R.id.tv_report_time));

        menu.findViewById(R.id.rl2).performClick();
        NewsListActivity system = Robolectric.buildActivity(NewsListActivity.class, nextStarted(menu)).setup().get();
        ListView list1 = system.findViewById(R.id.listView);
        waitFor(() -> list1.getAdapter().getCount() == 2);
        assertEquals("新版医生端已发布。", text(list1, 0, R.id.tv_report_name));
    }

    /**
     * Thirteen copies bring today's records and patient messages to 15 each; the counts staying at
     * 15 after a load-more past the last page show nothing was appended twice.
     */
    @Test
    public void loadMoreAfterTheLastPageKeepsTheRecordsAndMessagesOnce() throws Exception {
        // Own seed: 15 of today's records and 15 patient messages, enough rows to fill the screen and scroll
        JsonObject seed = seed();
        JsonArray logs = seed.getAsJsonArray("logs"), messages = seed.getAsJsonArray("messages");
        // Copies are taken with deepCopy so editing them leaves the template entries unchanged; i
        // = 7, for example, gives log id 5107, message id 8107 and time "today 06:07:00".
        for (int i = 0; i < 13; i++) {
            JsonObject log = logs.get(0).getAsJsonObject().deepCopy(), message = messages.get(2).getAsJsonObject().deepCopy();
            log.addProperty("id", 5100 + i);
            log.addProperty("verificationTime", String.format("today 06:%02d:00", i));
            logs.add(log);
            message.addProperty("id", 8100 + i);
            message.addProperty("createTime", String.format("today 06:%02d:00", i));
            messages.add(message);
        }
        // The seed is handed to serve only after the loop, so the server holds all 15 entries of
        // each list.
        serve(seed);

        // Opens the record list directly with today's date under the same extra name the
        // service-day click passes.
        Intent day = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), JieduListAct.class)
                .putExtra("verificationTime", LocalDate.now().toString());
        JieduListAct records = Robolectric.buildActivity(JieduListAct.class, day).setup().get();
        ListView rows = records.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter().getCount() == 15);
        // The count is checked right after loadMore, so a second append of the last page would
        // show up as more than 15 rows.
        loadMore(rows, records.findViewById(R.id.refreshLayout));
        assertEquals(15, rows.getAdapter().getCount());

        MyNewsActivity menu = Robolectric.buildActivity(MyNewsActivity.class).setup().get();
        menu.findViewById(R.id.rl1).performClick();
        NewsListActivity patient = Robolectric.buildActivity(NewsListActivity.class, nextStarted(menu)).setup().get();
        ListView list = patient.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 15);
        loadMore(list, patient.findViewById(R.id.refreshLayout));
        assertEquals(15, list.getAdapter().getCount());
        assertNull(lastToast()); // the end of the list is no failure
    }
}
