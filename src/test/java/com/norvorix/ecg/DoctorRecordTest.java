/*
 * Drives the doctor-side patient record screens under Robolectric, starting each flow from the
 * home list and going through the record hub, family history, visits, medications and check-ups.
 * Each test builds a caller screen and taps a row that starts another screen. It then builds that
 * screen from the captured intent, acts on it, and feeds its result code and intent back to the
 * caller through the shadow's receiveResult, as happens when a real screen returns. A doctor with
 * uid 9001 is stored through UserMrg before each test. Grids are read through their adapters'
 * model objects, and checks that depend on a server reply are gated by waitFor conditions.
 */
package com.norvorix.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.norvorix.ecg.doctor.DocLogoBean;
import com.norvorix.ecg.doctor.MainActivity2;
import com.norvorix.ecg.doctor.UserAddDqyyActivity;
import com.norvorix.ecg.doctor.UserAddJzjlActivity;
import com.norvorix.ecg.doctor.UserAddTjjlActivity;
import com.norvorix.ecg.doctor.UserDangQianYongYaoActivity;
import com.norvorix.ecg.doctor.UserJzbsActivity;
import com.norvorix.ecg.doctor.UserJzjlActivity;
import com.norvorix.ecg.doctor.UserTjjlActivity;
import com.norvorix.ecg.doctor.UserYljlActivity;
import com.norvorix.ecg.record.AddDqyyActivity;
import com.norvorix.ecg.record.AddJwbsActivity;
import com.norvorix.ecg.record.AddJzbsActivity;
import com.norvorix.ecg.record.AddJzjlActivity;
import com.norvorix.ecg.record.AddLiaoChengActivity;
import com.norvorix.ecg.record.AddYaoPingActivity;
import com.norvorix.ecg.record.SRActivity;
import com.norvorix.ecg.record.model.JzjlAddBean;
import com.norvorix.ecg.record.model.TijlResultBean;
import com.norvorix.ecg.report.model.JzbsBean;
import com.norvorix.ecg.user.UserMrg;

import java.io.File;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Doctor side: a patient's medical record, family history, visits with medications and photos, check-ups. */
public class DoctorRecordTest extends AppTestBase {

    /**
     * Runs before each test so the screens under test find a stored user: a doctor bean that
     * carries only uid 9001, followed by grantAll.
     */
    @Before
    public void doctorLoggedIn() {
        DocLogoBean.ResultDataBean doctor = new DocLogoBean.ResultDataBean();
        doctor.uid = "9001";
        UserMrg.saveUserBean(doctor);
        grantAll();
    }

    /** Runs the screen the caller started for a result: fill it, leave it, and hand its result back. */
    private static <T extends Activity> T run(Activity caller, Class<T> cls, Consumer<T> fill) {
        // The same started intent is used to build the screen and later as the key for
        // receiveResult, so the result reaches the request that started it.
        Intent started = nextStarted(caller);
        T screen = open(cls, started);
        fill.accept(screen);
        // A screen that finished itself, for example after a successful save, is left alone;
        // otherwise back is pressed, so the leave-by-back path and whatever result it sets are
        // exercised.
        if (!screen.isFinishing()) screen.onBackPressed();
        // Whatever result code and data the screen's shadow recorded, including none, is delivered
        // to the caller's onActivityResult.
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }


    /** A view of the bottom sheet the screen has opened. */
    private static View sheet(FragmentActivity a, int id) {
        // idle is called first so the dialog fragment committed by the preceding tap is attached
        // before it is looked up.
        idle();
        // The sheet is found by the fragment tag BottomDialog; requireView throws if that fragment
        // has no view yet.
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("BottomDialog")).requireView().findViewById(id);
    }

    /** Taps a row that opens a one-line input screen, types the text and comes back. */
    private static void input(Activity a, int row, Class<? extends Activity> cls, String value) {
        // The row starts the input screen; run then types into that screen's field with id et and
        // leaves it by back, so the typed value comes back through the screen's result.
        a.findViewById(row).performClick();
        run(a, cls, s -> type(s, R.id.et, value));
    }

    /** Photo row -> gallery in the sheet -> a picture is picked; waits until the upload shows in the grid. */
    private static void pickPhoto(FragmentActivity a, int row, int grid) {
        // The grid's count before the pick is kept, so the wait below looks for exactly one more
        // item; for example, 1 before means waiting until 2.
        int before = count(a, grid);
        a.findViewById(row).performClick();
        // tvxc in the sheet is the gallery choice; the next started intent must be an ACTION_PICK.
        sheet(a, R.id.tvxc).performClick();
        Intent pick = nextStarted(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A file URI to the stub image in the repository comes back with RESULT_OK as the picked
        // picture.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("stubs/server/avatar-9001.png").getAbsoluteFile())));
        // The count is polled rather than checked once, because the new photo shows up in the grid
        // only after the upload has been handled.
        waitFor(() -> count(a, grid) == before + 1);
    }

    /**
     * Item count of the adapter behind the AdapterView with the given id; the cast fails if that
     * view is not an AdapterView.
     */
    private static int count(Activity a, int grid) {
        return ((AdapterView<?>) a.findViewById(grid)).getAdapter().getCount();
    }

    /**
     * Model object at a position of the grid's adapter, which the tests cast to the bean type that
     * list holds.
     */
    private static Object item(Activity a, int grid, int position) {
        return ((AdapterView<?>) a.findViewById(grid)).getAdapter().getItem(position);
    }

    /** Hands a screen's result to the list that opened it and waits until the list has reloaded from the server. */
    private static void backTo(Activity list, Activity screen) {
        // The first item is remembered by reference, so a reload that puts a new object at
        // position 0 is detected even when its fields are equal to the old ones.
        Object before = item(list, R.id.gv, 0);
        // screen.getIntent() is the very intent the list started, because tap built the screen
        // from it, so receiveResult matches it to that request.
        shadowOf(list).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor(() -> item(list, R.id.gv, 0) != before);
    }

    /** Taps a grid row and builds the screen it opens. */
    private static <T extends Activity> T tap(Activity a, int grid, int position, Class<T> cls) {
        AdapterView<?> gv = a.findViewById(grid);
        // performItemClick needs a row view; one is made from the adapter with no convertView, and
        // the position is also passed as the row id.
        gv.performItemClick(gv.getAdapter().getView(position, null, gv), position, position);
        return open(cls, nextStarted(a));
    }

    /** From the start: the home list, 张三's row, its third action (medical record). */
    private static UserYljlActivity openRecord() {
        // Waiting for the first patient's allergy text makes sure the record reply has been shown
        // before any test reads other fields.
        UserYljlActivity record = openRecord(0);
        waitFor(() -> text(record, R.id.tvValueXs0).equals("青霉素过敏"));
        return record;
    }

    /** From the start: the home list, the record action of the patient in the given row. */
    private static UserYljlActivity openRecord(int row) {
        // A fresh home screen is built on each call, so a second call in the same test rereads
        // data from the server instead of reusing screen state.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ListView list = main.findViewById(R.id.listView);
        // The seeded home list holds three patients; reaching that count means the list reply has
        // arrived.
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Only the row's name3 view is clicked, which is the record action, not the whole row; the
        // row comes from getView, so its listeners are attached.
        list.getAdapter().getView(row, null, list).findViewById(R.id.name3).performClick();
        return open(UserYljlActivity.class, nextStarted(main));
    }

    /**
     * Opens the visits list from the record's rlXs1 row and returns once at least one visit has
     * loaded.
     */
    private static UserJzjlActivity openVisits(UserYljlActivity record) {
        record.findViewById(R.id.rlXs1).performClick();
        UserJzjlActivity visits = open(UserJzjlActivity.class, nextStarted(record));
        waitFor(() -> count(visits, R.id.gv) > 0);
        return visits;
    }

    /**
     * Covers the seeded record hub: the family disease line and the three rows that open family
     * history, visits and past history.
     */
    @Test
    public void medicalRecordShowsAllergyAndFamilyDiseaseAndOpensItsLists() {
        UserYljlActivity record = openRecord();
        assertEquals("父亲/高血压", text(record, R.id.tvValueXs).trim());

        record.findViewById(R.id.rlXs).performClick();
        UserJzbsActivity family = open(UserJzbsActivity.class, nextStarted(record));
        // diaease is the field's spelling on JzbsBean.
        assertEquals("高血压", ((JzbsBean) item(family, R.id.gv, 0)).diaease);

        UserJzjlActivity visits = openVisits(record);
        assertEquals("阵发性房颤", ((JzjlAddBean) item(visits, R.id.gv, 0)).diagnosticResult);

        record.findViewById(R.id.rlXs2).performClick();
        AddJwbsActivity past = open(AddJwbsActivity.class, nextStarted(record));
        // The past-history row opens an add screen directly, identified here by the title in the
        // base library's title bar.
        assertEquals("既往病史", ((TextView) past.findViewById(com.calnovo.baselibrary.R.id.base_tv_title)).getText().toString());
    }

    @Test
    public void familyDiseaseAddedByTheDoctorIsKeptInThePatientsRecord() {
        UserYljlActivity record = openRecord();
        record.findViewById(R.id.rlXs).performClick();
        UserJzbsActivity family = open(UserJzbsActivity.class, nextStarted(record));

        // The ll row on the family list starts the add screen.
        family.findViewById(R.id.ll).performClick();
        AddJzbsActivity add = run(family, AddJzbsActivity.class, a -> {
            type(a, R.id.etRelationship, "母亲");
            a.findViewById(com.calnovo.baselibrary.R.id.base_tv_right).performClick(); // save with no disease
            assertEquals("请填写完整", lastToast());
            assertTrue(!a.isFinishing());
            type(a, R.id.etDiaease, "糖尿病");
            a.findViewById(com.calnovo.baselibrary.R.id.base_tv_right).performClick();
        });
        // With both fields filled, the save finished the screen by itself, so run did not press
        // back.
        assertTrue(add.isFinishing());
        // One seeded disease plus the new one makes two.
        waitFor(() -> count(family, R.id.gv) == 2);

        // A new home screen and record are opened so this count comes from the server, not from
        // the list that was already updated.
        UserYljlActivity again = openRecord();
        again.findViewById(R.id.rlXs).performClick();
        UserJzbsActivity reread = open(UserJzbsActivity.class, nextStarted(again));
        assertEquals(2, count(reread, R.id.gv));
        // The added entry is second, after the seeded one.
        assertEquals("母亲", ((JzbsBean) item(reread, R.id.gv, 1)).relationship);
        assertEquals("糖尿病", ((JzbsBean) item(reread, R.id.gv, 1)).diaease);
    }

    @Test
    public void emptyTextGoesOnceTheFirstFamilyDiseaseIsAdded() {
        UserYljlActivity record = openRecord(1); // 李四: no family history yet
        // Lets the record's pending replies finish before the family list is opened.
        awaitReplies();
        record.findViewById(R.id.rlXs).performClick();
        UserJzbsActivity family = open(UserJzbsActivity.class, nextStarted(record));
        // noReport is the empty text, shown while the second patient has no family disease.
        assertEquals(View.VISIBLE, family.findViewById(R.id.noReport).getVisibility());
        family.findViewById(R.id.ll).performClick();
        run(family, AddJzbsActivity.class, a -> {
            type(a, R.id.etRelationship, "母亲");
            type(a, R.id.etDiaease, "糖尿病");
            a.findViewById(com.calnovo.baselibrary.R.id.base_tv_right).performClick();
        });
        waitFor(() -> count(family, R.id.gv) == 1);
        assertEquals(View.GONE, family.findViewById(R.id.noReport).getVisibility());
    }

    /**
     * Adds a visit from the visits list: first with nothing filled, which must not save, then with
     * all fields and a photo.
     */
    @Test
    public void visitAddedByTheDoctorIsListedUnderThePatientsRecord() {
        UserJzjlActivity visits = openVisits(openRecord());
        visits.findViewById(R.id.rlphoto).performClick();
        run(visits, AddJzjlActivity.class, a -> a.onBackPressed()); // nothing filled: not saved
        assertEquals("存在必填项未填，未保存", lastToast());

        visits.findViewById(R.id.rlphoto).performClick();
        run(visits, AddJzjlActivity.class, a -> {
            a.findViewById(R.id.rlXs).performClick();
            sheet(a, R.id.cancel_action1).performClick(); // the date on the wheel
            input(a, R.id.rlXs1, SRActivity.class, "市中医院");
            a.findViewById(R.id.rlXs2).performClick();
            // The department wheel is also accepted as it opens; its first choice is the
            // department asserted below.
            sheet(a, R.id.cancel_action1).performClick();
            input(a, R.id.rlXs3, SRActivity.class, "胸闷三天");
            input(a, R.id.rlXs4, SRActivity.class, "冠心病");
            pickPhoto(a, R.id.rlphoto, R.id.gv);
        });
        // The seeded visit plus the new one makes two.
        waitFor(() -> count(visits, R.id.gv) == 2);
        // The added visit is expected at position 0, ahead of the seeded one.
        JzjlAddBean added = (JzjlAddBean) item(visits, R.id.gv, 0);
        assertEquals("市中医院", added.visitingInstitution);
        assertEquals("外科", added.department);
        assertEquals("胸闷三天", added.illnessDescription);
        assertEquals("冠心病", added.diagnosticResult);
        // A date wheel accepted without moving gives today, stored with a midnight time.
        assertEquals(java.time.LocalDate.now() + " 00:00:00", added.visitingTime);
        assertEquals(1, added.pics.size());
    }

    @Test
    public void openedVisitAddsAndDeletesPhotosAndKeepsItsDate() {
        UserJzjlActivity visits = openVisits(openRecord());
        // The seeded date is kept to check that saving photos does not rewrite it.
        String date = ((JzjlAddBean) item(visits, R.id.gv, 0)).visitingTime;
        UserAddJzjlActivity visit = tap(visits, R.id.gv, 0, UserAddJzjlActivity.class);
        assertEquals("第一人民医院", text(visit, R.id.tvValueXs1));
        pickPhoto(visit, R.id.rlphoto, R.id.gv);
        pickPhoto(visit, R.id.rlphoto, R.id.gv);
        // Leaving by back produces the result that backTo hands to the list.
        visit.onBackPressed();
        backTo(visits, visit);
        // Two photos were added and the count is exactly 2, so the seeded visit had none.
        assertEquals(2, ((JzjlAddBean) item(visits, R.id.gv, 0)).pics.size());
        assertEquals(date, ((JzjlAddBean) item(visits, R.id.gv, 0)).visitingTime);

        UserAddJzjlActivity reopened = tap(visits, R.id.gv, 0, UserAddJzjlActivity.class);
        AdapterView<?> photos = reopened.findViewById(R.id.gv);
        // Delete is tapped on the first photo of the reopened visit, with no save or back
        // afterwards.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.ivDelete).performClick();
        assertEquals(1, count(reopened, R.id.gv));
        // A fresh path from the home list rereads the server, so the wait below can see only what
        // the delete request changed by itself.
        UserJzjlActivity reread = openVisits(openRecord());
        waitFor(() -> ((JzjlAddBean) item(reread, R.id.gv, 0)).pics.size() == 1); // deleted at once on the server
    }

    /**
     * Title-bar ids from the base library: the right-hand text is save and the left-hand icon is
     * back.
     */
    private static final int SAVE = com.calnovo.baselibrary.R.id.base_tv_right, BACK = com.calnovo.baselibrary.R.id.base_iv_left;

    /** Fills record.AddDqyyActivity: drug, times a day, dose, course (once missing its total), start date, a photo. */
    private static void fillMedication(AddDqyyActivity a) {
        // The drug screen, AddYaoPingActivity, also has a one-line field with id et, so input
        // works on it.
        input(a, R.id.rlXs, AddYaoPingActivity.class, "阿司匹林");
        a.findViewById(R.id.rlXs1).performClick();
        // The times-a-day wheel is accepted as it opens; that first choice is the frequency read
        // back later.
        sheet(a, R.id.cancel_action1).performClick();
        input(a, R.id.rlXs2, SRActivity.class, "100mg");
        a.findViewById(R.id.rlXs3).performClick();
        run(a, AddLiaoChengActivity.class, c -> {
            type(c, R.id.etTreatment, "30天");
            // The first save, with only the cycle filled, must be refused with a toast; the second
            // save, with the total filled, finishes the course screen, so run presses no back.
            c.findViewById(SAVE).performClick();
            assertEquals("请填写完整", lastToast());
            type(c, R.id.etTreatmentTotal, "2");
            c.findViewById(SAVE).performClick();
        });
        // Start-date wheel, accepted at today.
        a.findViewById(R.id.rlXs4).performClick();
        sheet(a, R.id.cancel_action1).performClick();
        // On this screen the photo row is rlPhoto, with a capital P.
        pickPhoto(a, R.id.rlPhoto, R.id.gv);
    }

    /**
     * Medication bean at a grid position on a medications screen.
     */
    private static JzjlAddBean.VisitingRecordMedication med(Activity a, int position) {
        return (JzjlAddBean.VisitingRecordMedication) item(a, R.id.gv, position);
    }

    @Test
    public void medicationAddedToAVisitIsSavedWithTheVisit() {
        UserJzjlActivity visits = openVisits(openRecord());
        // The seeded medication's time is kept to check that saving the visit does not rewrite it.
        String seededTime = ((JzjlAddBean) item(visits, R.id.gv, 0)).visitingRecordMedications.get(0).medicineTime;
        UserAddJzjlActivity visit = tap(visits, R.id.gv, 0, UserAddJzjlActivity.class);
        visit.findViewById(R.id.rlXs5).performClick();
        // The medications screen is run inside the visit, and the add screen is run inside it, so
        // each result returns to its own caller.
        run(visit, UserDangQianYongYaoActivity.class, meds -> {
            assertEquals("美托洛尔", med(meds, 0).drugName);
            meds.findViewById(R.id.rlPhoto).performClick();
            run(meds, AddDqyyActivity.class, DoctorRecordTest::fillMedication);
            // The seeded medication plus the new one makes two.
            assertEquals(2, count(meds, R.id.gv));
            AdapterView<?> gv = meds.findViewById(R.id.gv); // the seeded one opened and left as it is
            // The seeded medication is opened and left by back unchanged; the medicineTime check
            // after the reload covers this path.
            gv.performItemClick(gv.getAdapter().getView(0, null, gv), 0, 0);
            run(meds, UserAddDqyyActivity.class, m -> assertEquals("美托洛尔", text(m, R.id.tvValueXs)));
        });
        visit.onBackPressed();
        backTo(visits, visit);
        assertEquals(2, ((JzjlAddBean) item(visits, R.id.gv, 0)).visitingRecordMedications.size());
        assertEquals(seededTime, ((JzjlAddBean) item(visits, R.id.gv, 0)).visitingRecordMedications.get(0).medicineTime);

        // The visit is rebuilt from the reloaded row, so it carries the saved medications.
        visit = tap(visits, R.id.gv, 0, UserAddJzjlActivity.class);
        visit.findViewById(R.id.rlXs5).performClick();
        // The medications screen is built without run because nothing is returned from it here;
        // the new medication sits at position 1, after the seeded one.
        UserAddDqyyActivity added = tap(open(UserDangQianYongYaoActivity.class, nextStarted(visit)), R.id.gv, 1, UserAddDqyyActivity.class);
        assertEquals("阿司匹林", text(added, R.id.tvValueXs));
        assertEquals("2 次/天", text(added, R.id.tvValueXs1));
        assertEquals("100mg", text(added, R.id.tvValueXs2));
        // The course line joins the cycle and the total typed on the course screen.
        assertEquals("疗程周期: 30天  总疗程数: 2", text(added, R.id.tvValueXs3));
        assertEquals(java.time.LocalDate.now().toString(), text(added, R.id.tvValueXs4));
        assertEquals(1, count(added, R.id.gv));
    }

    @Test
    public void emptyTextGoesOnceTheFirstMedicationOfAVisitIsAdded() throws Exception {
        com.google.gson.JsonObject seed = seed(); // own seed: 张三's visit without medications
        // The first visit of the first patient in the seed JSON gets an empty
        // visitingRecordMedications array.
        seed.getAsJsonArray("patients").get(0).getAsJsonObject().getAsJsonObject("medicalRecord").getAsJsonArray("visits").get(0)
                .getAsJsonObject().add("visitingRecordMedications", new com.google.gson.JsonArray());
        // The edited seed is served before any screen is opened.
        serve(seed);

        UserAddJzjlActivity visit = tap(openVisits(openRecord()), R.id.gv, 0, UserAddJzjlActivity.class);
        visit.findViewById(R.id.rlXs5).performClick();
        UserDangQianYongYaoActivity meds = open(UserDangQianYongYaoActivity.class, nextStarted(visit));
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()); // asked by the visit's id
        assertEquals(View.VISIBLE, meds.findViewById(R.id.noReport).getVisibility());
        meds.findViewById(R.id.rlPhoto).performClick();
        run(meds, AddDqyyActivity.class, DoctorRecordTest::fillMedication);
        // With no seeded medication, the one added is the only row.
        assertEquals(1, count(meds, R.id.gv));
        assertEquals(View.GONE, meds.findViewById(R.id.noReport).getVisibility());
    }

    /**
     * Reads the seeded check-up's values, then adds two report photos, saves by leaving, and
     * deletes one of them.
     */
    @Test
    public void checkUpShowsItsValuesAndKeepsAddedAndDeletedReportPhotos() {
        UserTjjlActivity checkUps = openCheckUps();
        TijlResultBean.ResultDataBean seeded = (TijlResultBean.ResultDataBean) item(checkUps, R.id.gv, 0);
        UserAddTjjlActivity exam = tap(checkUps, R.id.gv, 0, UserAddTjjlActivity.class);
        // Only the date part is shown: the first 10 characters of a time in the form yyyy-MM-dd
        // HH:mm:ss.
        assertEquals(seeded.examinationTime.substring(0, 10), text(exam, R.id.tvValueXs00));
        assertEquals("体检中心", text(exam, R.id.etv00));
        // Seven value fields, checked in order against the seeded numbers.
        int[] fields = {R.id.etV1, R.id.etV2, R.id.etV3, R.id.etV4, R.id.etV5, R.id.etV6, R.id.etV7};
        String[] values = {"135", "85", "5.6", "5.2", "1.1", "1.7", "360"};
        for (int i = 0; i < fields.length; i++) assertEquals(values[i], text(exam, fields[i]));

        // On this screen the photo grid is gridview, not gv.
        pickPhoto(exam, R.id.rlphoto, R.id.gridview);
        pickPhoto(exam, R.id.rlphoto, R.id.gridview);
        // Leaving by the title bar's back icon returns the edited check-up to the list.
        exam.findViewById(BACK).performClick();
        backTo(checkUps, exam);
        assertEquals(2, ((TijlResultBean.ResultDataBean) item(checkUps, R.id.gv, 0)).pics.size());
        assertEquals(seeded.examinationTime, ((TijlResultBean.ResultDataBean) item(checkUps, R.id.gv, 0)).examinationTime);

        UserAddTjjlActivity reopened = tap(checkUps, R.id.gv, 0, UserAddTjjlActivity.class);
        AdapterView<?> photos = reopened.findViewById(R.id.gridview);
        // This time delete is tapped on the second photo.
        photos.getAdapter().getView(1, null, photos).findViewById(R.id.ivDelete).performClick();
        assertEquals(1, count(reopened, R.id.gridview));
        UserTjjlActivity reread = openCheckUps();
        waitFor(() -> ((TijlResultBean.ResultDataBean) item(reread, R.id.gv, 0)).pics.size() == 1); // deleted at once
    }

    @Test
    public void checkUpDateWheelOpensOnTodayAndTheBackKeyKeepsTheDate() {
        UserAddTjjlActivity exam = tap(openCheckUps(), R.id.gv, 0, UserAddTjjlActivity.class);
        exam.findViewById(R.id.rlXs00).performClick();
        sheet(exam, R.id.cancel_action1).performClick(); // the date on the wheel as it opens
        assertEquals(java.time.LocalDate.now().toString(), text(exam, R.id.tvValueXs00));
        exam.onBackPressed(); // saves as the title bar's back arrow does
        // The result code is checked as the plain value 110 set by the check-up screen.
        assertEquals(110, shadowOf(exam).getResultCode());
        // The check-up bean comes back as a Serializable extra named bean, with the date stored at
        // midnight.
        assertEquals(java.time.LocalDate.now() + " 00:00:00",
                ((TijlResultBean.ResultDataBean) shadowOf(exam).getResultIntent().getSerializableExtra("bean")).examinationTime);
    }

    /** From the start: the home list, 张三's row, the hub's check-ups row. */
    private static UserTjjlActivity openCheckUps() {
        // Unlike openRecord, this clicks the whole row, which opens the patient hub rather than
        // the record.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ListView list = main.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        com.norvorix.ecg.doctor.UserActivity hub = open(com.norvorix.ecg.doctor.UserActivity.class, nextStarted(main));
        hub.findViewById(R.id.rlTjjl).performClick();
        UserTjjlActivity checkUps = open(UserTjjlActivity.class, nextStarted(hub));
        // Exactly one seeded check-up, so position 0 is always that one.
        waitFor(() -> count(checkUps, R.id.gv) == 1);
        return checkUps;
    }
}
