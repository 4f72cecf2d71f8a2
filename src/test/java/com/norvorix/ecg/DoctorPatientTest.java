/*
 * Tests the patient screens for a doctor stored directly as logged in before each test, without
 * the login screen. The home list opens a patient hub, and every hub row starts a patient screen
 * carrying the patient id. Search keeps a history and opens the hub too. Paging is tested by
 * adding patients to the base seed and serving it again. The info and lifestyle screens are
 * checked with filled and unfilled answers. row builds list rows straight from the adapter, so
 * checks do not depend on what is on screen.
 */
package com.norvorix.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvorix.ecg.doctor.DocLogoBean;
import com.norvorix.ecg.doctor.JieduReportActivity;
import com.norvorix.ecg.doctor.MainActivity2;
import com.norvorix.ecg.doctor.SearchActivity;
import com.norvorix.ecg.doctor.UserActivity;
import com.norvorix.ecg.doctor.UserInfoActivity;
import com.norvorix.ecg.doctor.UserShxgActivity;
import com.norvorix.ecg.doctor.UserTjjlActivity;
import com.norvorix.ecg.doctor.UserYljlActivity;
import com.norvorix.ecg.report.model.User;
import com.norvorix.ecg.user.UserMrg;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Doctor side: opening a patient from the list, the patient hub, search, a patient's info and lifestyle. */
public class DoctorPatientTest extends AppTestBase {

    /**
     * Storing the doctor bean with uid 9001 makes every screen act for that doctor; the bindings
     * added in morePatients use the same uid so the extra patients are this doctor's.
     */
    @Before
    public void doctorLoggedIn() {
        DocLogoBean.ResultDataBean doctor = new DocLogoBean.ResultDataBean();
        doctor.uid = "9001";
        doctor.name = "王医生";
        UserMrg.saveUserBean(doctor);
        grantAll();
    }


    private static View row(ListView list, int position) {
        // Calling getView with a null convert view builds a fresh row from the adapter's current
        // data, whether or not that position is laid out or scrolled into view.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void rowMarksPatientSeenAndOpensHubWhoseRowsOpenThePatientsScreens() {
        ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class).setup();
        ListView list = main.get().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("张三", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv).getVisibility());

        // Opening the first row must put the patient's name in the title extra of the hub intent.
        list.performItemClick(row(list, 0), 0, 0);
        Intent started = nextStarted(main.get());
        assertEquals("张三", started.getStringExtra("title"));
        UserActivity hub = open(UserActivity.class, started);

        // Pausing and resuming triggers the reload: the opened first row loses its dot while the
        // third row keeps its own, so only the opened patient was marked seen.
        main.pause().resume(); // back on the list: it reloads
        waitFor(() -> row(list, 0).findViewById(R.id.iv).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.iv).getVisibility());

        int[] rows = {R.id.rlInfo, R.id.rlShxg, R.id.rlYljl, R.id.rlTjjl, R.id.rlReport};
        Class<?>[] screens = {UserInfoActivity.class, UserShxgActivity.class, UserYljlActivity.class,
                UserTjjlActivity.class, JieduReportActivity.class};
        // Clearing access_id1 first means the final assertion proves that the hub itself set it.
        User.access_id1 = null;
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            Intent next = nextStarted(hub);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("1001", next.getStringExtra("id"));
        }
        assertEquals("1001", User.access_id1);
    }

    /** The home list's title search icon. */
    private static SearchActivity openSearch() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The search icon belongs to the shared title bar, so its id comes from baselibrary's R.
        main.findViewById(com.calnovo.baselibrary.R.id.base_iv_right).performClick();
        return open(SearchActivity.class, nextStarted(main));
    }

    @Test
    public void searchListsMatchingPatientsKeepsHistoryOnceAndOpensHub() {
        SearchActivity search = openSearch();
        EditText et = search.findViewById(R.id.et);
        ListView list = search.findViewById(R.id.listView);

        // Searching with an empty field must neither show results nor create a history, which
        // stays null.
        search.findViewById(R.id.quxiao).performClick(); // empty field: nothing is searched or kept
        assertEquals(View.GONE, search.findViewById(R.id.refreshLayout).getVisibility());
        assertNull(UserMrg.getSearch());

        // Searching for the first term again must not add a duplicate or move it, so the history
        // stays the first term then the second, in first-use order.
        for (String q : new String[]{"李", "赵", "李"}) {
            et.setText(q);
            search.findViewById(R.id.quxiao).performClick();
            // Each query must narrow the list to one row whose name starts with the query.
            waitFor(() -> list.getAdapter().getCount() == 1
                    && ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString().startsWith(q));
        }
        assertEquals(Arrays.asList("李", "赵"), UserMrg.getSearch());
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("李四", open(UserActivity.class, nextStarted(search)).getIntent().getStringExtra("title"));

        // A new search screen shows the stored history as two grid entries; tapping position 1
        // must copy the second term into the field.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
        GridView gv = again.findViewById(R.id.gv);
        assertEquals(View.VISIBLE, again.findViewById(R.id.record).getVisibility());
        assertEquals(2, gv.getAdapter().getCount());
        gv.performItemClick(gv.getAdapter().getView(1, null, gv), 1, 1);
        assertEquals("赵", ((EditText) again.findViewById(R.id.et)).getText().toString());
    }

    /** Own seed: this many more patients of this doctor, "王患者0" on. */
    private void morePatients(int n) throws Exception {
        // Each extra patient gets user id 2000+i, a nickname with suffix i and a binding id 8100+i
        // to uid 9001; for n=15 that is users 2000 to 2014.
        com.google.gson.JsonObject seed = seed();
        for (int i = 0; i < n; i++) {
            com.google.gson.JsonObject p = new com.google.gson.JsonObject(), b = new com.google.gson.JsonObject();
            p.addProperty("userId", 2000 + i);
            p.addProperty("nickname", "王患者" + i);
            seed.getAsJsonArray("patients").add(p);
            b.addProperty("id", 8100 + i);
            b.addProperty("doctorUid", "9001");
            b.addProperty("userUid", String.valueOf(2000 + i));
            seed.getAsJsonArray("bindings").add(b);
        }
        // The new seed must be served before any screen is built, because screens load their data
        // when they are set up.
        serve(seed);
    }

    @Test
    public void loadMoreOnAnEmptyPageKeepsTheSearchResults() throws Exception {
        morePatients(15); // enough rows to fill the screen and scroll
        SearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.et)).setText("患者");
        search.findViewById(R.id.quxiao).performClick();
        ListView list = search.findViewById(R.id.listView);
        // Only the 15 added patients match the query, so a first page of 15 holds every result.
        waitFor(() -> list.getAdapter().getCount() == 15);
        // Loading past the last result returns an empty page, which must leave the 15 rows in
        // place and raise no toast.
        loadMore(list, search.findViewById(R.id.refreshLayout));
        assertEquals(15, list.getAdapter().getCount());
        assertNull(lastToast()); // the end of the results is no failure
    }

    @Test
    public void homeListPagesOnAndComesBackFromTheFirstPage() throws Exception {
        // With the three base patients, 998 more makes 1001: a first page of 1000, a second page
        // of 1 and then an empty page.
        morePatients(998); // 1001 patients: a full first page of 1000 and one more
        ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class).setup();
        ListView list = main.get().findViewById(R.id.listView);
        com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = main.get().findViewById(R.id.refreshLayout);
        waitFor(() -> list.getAdapter().getCount() == 1000);
        loadMore(list, refresh);
        assertEquals(1001, list.getAdapter().getCount());
        loadMore(list, refresh); // past the end: an empty page
        assertEquals(1001, list.getAdapter().getCount());
        assertNull(lastToast());

        // Resuming resets paging, so after the replies arrive the list holds the first 1000 rows
        // again with the first base patient on top.
        main.pause().resume(); // back from a patient: the list reloads from its first page
        awaitReplies();
        assertEquals(1000, list.getAdapter().getCount());
        assertEquals("张三", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
    }

    private static Intent forPatient(Class<?> cls, String uid) {
        // The patient screens read the patient id from the id extra, the same extra the hub puts
        // on its intents.
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls).putExtra("id", uid);
    }

    @Test
    public void patientInfoShowsTheBoundPatientsProfile() {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, forPatient(UserInfoActivity.class, "1001")).setup().get();
        // The fields fill from a server reply, so the test waits until the first one is non-empty
        // before reading them.
        waitFor(() -> text(info, R.id.tvValueXs).length() > 0);
        assertEquals("男", text(info, R.id.tvValueXs));
        assertEquals("1960-04-12", text(info, R.id.tvValueXs1));
        // The screen appends the units to the stored height and weight.
        assertEquals("172CM", text(info, R.id.tvValueXs2));
        assertEquals("68KG", text(info, R.id.tvValueXs3));
        assertEquals("A型", text(info, R.id.tvValueXs4));
        assertEquals("阴性", text(info, R.id.tvValueXs5));
    }

    @Test
    public void lifestyleShowsTheSixAnswers() {
        UserShxgActivity shxg = Robolectric.buildActivity(UserShxgActivity.class, forPatient(UserShxgActivity.class, "1001")).setup().get();
        waitFor(() -> text(shxg, R.id.tvValueXs).equals("规律"));
        assertEquals(Arrays.asList("规律", "偏咸", "荤素搭配", "不吸烟", "偶尔", "正常"), Arrays.asList(text(shxg, R.id.tvValueXs),
                text(shxg, R.id.tvValueXs1), text(shxg, R.id.tvValueXs2), text(shxg, R.id.tvValueXs3),
                text(shxg, R.id.tvValueXs4), text(shxg, R.id.tvValueXs5)));
    }

    @Test
    public void unfilledBloodTypesAndUnansweredLifestyleShowNotFilled() {
        // This patient has no blood types saved, and the screen shows its not-filled text in place
        // of the missing values.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, forPatient(UserInfoActivity.class, "1002")).setup().get();
        waitFor(() -> text(info, R.id.tvValueXs).length() > 0);
        assertEquals("女", text(info, R.id.tvValueXs));
        assertEquals("未填写", text(info, R.id.tvValueXs4));
        assertEquals("未填写", text(info, R.id.tvValueXs5));

        UserShxgActivity shxg = Robolectric.buildActivity(UserShxgActivity.class, forPatient(UserShxgActivity.class, "1002")).setup().get();
        // The fields may already show the not-filled text before the reply arrives, so waiting on
        // text could pass too early; the progress dialog closing marks the reply as handled.
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()); // the HUD closes with the reply
        for (int id : new int[]{R.id.tvValueXs, R.id.tvValueXs1, R.id.tvValueXs2, R.id.tvValueXs3, R.id.tvValueXs4, R.id.tvValueXs5}) {
            assertEquals("未填写", text(shxg, id));
        }
    }
}
