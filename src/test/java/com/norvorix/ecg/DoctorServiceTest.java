package com.norvorix.ecg;

import static org.junit.Assert.assertEquals;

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

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DoctorServiceTest extends AppTestBase {

    /** Doctor 9001 logged in, as the main screen (whose MeFragment starts these screens) leaves it. */
    @Before
    public void loggedInDoctor() {
        DocLogoBean.ResultDataBean doctor = new DocLogoBean.ResultDataBean();
        doctor.uid = "9001";
        UserMrg.saveUserBean(doctor);
        UserMrg.initWork();
    }

    private static String text(ListView list, int row, int id) {
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void serviceDaysOpenThatDaysRecords() {
        MyServiceListActivity days = Robolectric.buildActivity(MyServiceListActivity.class).setup().get();
        ListView list = days.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        String today = LocalDate.now().toString();
        assertEquals(today, text(list, 0, R.id.tv_report_name));
        assertEquals("2次", text(list, 0, R.id.tv_report_name2));
        assertEquals("常规心电解读、加急心电解读", text(list, 0, R.id.tv_report_name1));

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
}
