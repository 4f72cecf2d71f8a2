/*
 * Walks the patient health-record forms end to end under Robolectric: allergy, family history,
 * visits with medications and photos, check-ups with a blood-pressure check, and exam reports with
 * a photo viewer. Navigation reuses HealthRecordTest's static helpers, where tap clicks a row and
 * builds the activity it started. Robolectric does not pass results between separately built
 * activities, so returnTo hands each finished child's result code and data to its parent before
 * the parent is checked. Saved values are verified on screen through cell and text, and on the
 * server by reading the stored record with serverGet. The mains list in HealthRecordTest is
 * shared, so closeMains tears down the main screens that home opened after each test.
 */
package com.norvorix.ecg;

import static com.norvorix.ecg.HealthRecordTest.away;
import static com.norvorix.ecg.HealthRecordTest.back;
import static com.norvorix.ecg.HealthRecordTest.home;
import static com.norvorix.ecg.HealthRecordTest.login;
import static com.norvorix.ecg.HealthRecordTest.pick;
import static com.norvorix.ecg.HealthRecordTest.picked;
import static com.norvorix.ecg.HealthRecordTest.serverGet;
import static com.norvorix.ecg.HealthRecordTest.sheet;
import static com.norvorix.ecg.HealthRecordTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.aigestudio.wheelpicker.WheelPicker;
import com.norvorix.ecg.record.AddDqyyActivity;
import com.norvorix.ecg.record.AddJzbsActivity;
import com.norvorix.ecg.record.AddJzjlActivity;
import com.norvorix.ecg.record.AddLiaoChengActivity;
import com.norvorix.ecg.record.AddTjjlActivity;
import com.norvorix.ecg.record.AddYaoPingActivity;
import com.norvorix.ecg.record.DangQianYongYaoActivity;
import com.norvorix.ecg.record.FQAddTijianBaogaoActivity;
import com.norvorix.ecg.record.JzbsActivity;
import com.norvorix.ecg.record.JzjlActivity;
import com.norvorix.ecg.record.SRActivity;
import com.norvorix.ecg.record.TjjlActivity;
import com.norvorix.ecg.record.ViewPhotoActivity;
import com.norvorix.ecg.record.ViewTijianBaogaoActivity;
import com.norvorix.ecg.record.YljlActivity;
import com.norvorix.ecg.report.model.User;

import java.time.LocalDate;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The health record's forms: medical record (allergy, family history, visits, medications), check-ups, exam reports. */
public class HealthRecordFormsTest extends AppTestBase {

    /**
     * Pauses, stops and destroys the MainActivity controllers collected by home(), so main screens
     * from one test do not stay alive into the next.
     */
    @org.junit.After
    public void closeMains() {
        HealthRecordTest.closeHomes();
    }


    /** Today in the latest year the date wheels reach. */
    private static final String TODAY = LocalDate.now().toString();

    /** Taps the title bar's right text ("保存"). */
    static void save(Activity a) {
        // The view id comes from the shared base layout, hence the baselibrary R class rather than
        // the app's.
        a.findViewById(com.calnovo.baselibrary.R.id.base_tv_right).performClick();
    }

    /** Hands a closed screen's result back to the screen that started it. */
    static void returnTo(Activity parent, Activity child) {
        // receiveResult finds the request code by matching the child's starting intent against
        // what the parent started; the code and data are whatever the child set before finishing,
        // and idle runs the parent's result handling queued on the main looper.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** One-field entry through SRActivity (or a screen built on it). */
    static void enter(Activity parent, int row, String value) throws Exception {
        SRActivity sr = tap(parent, row);
        type(sr, R.id.et, value);
        save(sr);
        // The parent shows the entered value only after this result has been delivered.
        returnTo(parent, sr);
    }

    /** Pastes the text at the end of the field, through the clipboard as the user does. */
    static void paste(Activity a, int id, String text) {
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
        // The cursor is put at the end first so the paste appends; onTextContextMenuItem with the
        // paste id runs the EditText's own paste path, so the field's input filters apply as they
        // would to a real paste.
        EditText et = a.findViewById(id);
        et.setSelection(et.length());
        et.onTextContextMenuItem(android.R.id.paste);
    }

    /** Opens a date row, turns the year wheel as far as it goes and confirms. */
    static void latestDate(FragmentActivity a, int row) {
        a.findViewById(row).performClick();
        // The year wheel is the first child of the date picker group.
        View s = sheet(a);
        ((WheelPicker) ((ViewGroup) s.findViewById(R.id.wheel_date_picker)).getChildAt(0)).setSelectedItemPosition(999);
        // Position 999 asks for the wheel's far end; the tests expect the confirmed date to read
        // back as TODAY.
        s.findViewById(R.id.cancel_action1).performClick();
        idle();
    }

    /** Adds a photo from the gallery and waits for its upload. */
    static void addPhoto(FragmentActivity a) throws Exception {
        // tvxc is the gallery choice in the photo sheet; the picked file returns as RESULT_OK and
        // awaitReplies waits for the upload request that the result triggers.
        pick(a, R.id.rlphoto, R.id.tvxc);
        shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, picked());
        awaitReplies();
    }

    /**
     * Counts rows through the adapter, not visible children, so rows that were never laid out are
     * included.
     */
    static int count(Activity a, int id) {
        return ((AdapterView<?>) a.findViewById(id)).getAdapter().getCount();
    }

    static String cell(Activity a, int list, int row, int id) {
        AdapterView<?> l = a.findViewById(list);
        // A fresh row view is built for the position (convertView null), so any row can be read
        // without scrolling.
        return ((TextView) l.getAdapter().getView(row, null, (ViewGroup) l).findViewById(id)).getText().toString();
    }

    static <T extends Activity> T openRow(Activity a, int list, int row) throws Exception {
        AdapterView<?> l = a.findViewById(list);
        // Fires the item click with no row view and the position as id, then builds whatever
        // screen that click started.
        l.performItemClick(null, row, row);
        return HealthRecordTest.open(nextStarted(a));
    }

    /**
     * The allergy add first fails while the server is unreachable, then is added and updated;
     * family history is added, refused while incomplete, then edited; a visit with place,
     * department, result, medication and photo is saved, reopened and given a second photo; the
     * server's stored record is checked last.
     */
    @Test
    public void medicalRecordAllergyFamilyHistoryVisitsAndMedications() throws Exception {
        login(this, "13900000002");
        // The read of this user's medical record, used at the end to check what reached the
        // server.
        String record = "/roles/medicalRecord/getMedicalRecordByUserId?h_session=" + User.access_token;
        YljlActivity rec = tap(home(), R.id.yljl);
        awaitReplies();
        SRActivity lost = tap(rec, R.id.rlXs0);
        type(lost, R.id.et, "青霉素过敏");
        save(lost);
        away(this, false, () -> returnTo(rec, lost)); // the add never arrives
        // Joining the toast and the field text asserts both at once: the failure toast is shown
        // and the field stays empty.
        assertEquals("保存失败|", lastToast() + "|" + text(rec, R.id.tvValueXs0));
        SRActivity first = tap(rec, R.id.rlXs0);
        assertNull(first.getIntent().getStringExtra("value")); // none yet: added
        type(first, R.id.et, "青霉素过敏");
        save(first);
        returnTo(rec, first);
        awaitReplies();
        assertEquals("青霉素过敏", text(rec, R.id.tvValueXs0));
        SRActivity again = tap(rec, R.id.rlXs0);
        assertEquals("青霉素过敏", again.getIntent().getStringExtra("value")); // now updated
        type(again, R.id.et, "青霉素、头孢过敏");
        save(again);
        returnTo(rec, again);
        awaitReplies();
        assertEquals("青霉素、头孢过敏", text(rec, R.id.tvValueXs0));

        JzbsActivity family = tap(rec, R.id.rlXs);
        AddJzbsActivity relative = tap(family, R.id.ll);
        type(relative, R.id.etRelationship, "母亲");
        save(relative); // disease missing
        assertEquals(relative.getString(R.string.rec_fill_all), lastToast());
        type(relative, R.id.etDiaease, "糖尿病");
        save(relative);
        returnTo(family, relative);
        awaitReplies();
        // Opening row 0 edits the relative just saved instead of adding another; the check reads
        // row 0's disease cell.
        AddJzbsActivity fix = openRow(family, R.id.gv, 0);
        type(fix, R.id.etDiaease, "2型糖尿病");
        save(fix);
        returnTo(family, fix);
        awaitReplies();
        assertEquals("2型糖尿病", cell(family, R.id.gv, 0, R.id.tvDiaease));

        YljlActivity rec2 = tap(home(), R.id.yljl);
        awaitReplies();
        // A freshly opened record screen shows both values as loaded from the server, the family
        // history as relation/disease followed by a newline.
        assertEquals("青霉素、头孢过敏|母亲/2型糖尿病\n", text(rec2, R.id.tvValueXs0) + "|" + text(rec2, R.id.tvValueXs));
        JzjlActivity visits = tap(rec2, R.id.rlXs1);
        awaitReplies();
        AddJzjlActivity empty = tap(visits, R.id.rlphoto);
        back(empty); // nothing filled in: not saved
        assertEquals("存在必填项未填，未保存", lastToast());
        returnTo(visits, empty);
        AddJzjlActivity visit = tap(visits, R.id.rlphoto);
        latestDate(visit, R.id.rlXs);
        assertEquals(TODAY, text(visit, R.id.tvValueXs));
        SRActivity place = tap(visit, R.id.rlXs1);
        paste(place, R.id.et, "第二人民医院第二人民医院第二人民医院第二人民医院"); // 24 of 20 characters
        assertEquals("第二人民医院第二人民医院第二人民医院第二", text(place, R.id.et));
        assertEquals(20, ((EditText) place.findViewById(R.id.et)).getSelectionStart()); // the cursor stays at the end
        type(place, R.id.et, "第二人民医院");
        save(place);
        returnTo(visit, place);
        // Confirming the department sheet without turning it keeps the wheel's initial choice,
        // which the row check below reads back.
        pick(visit, R.id.rlXs2, R.id.cancel_action1);
        enter(visit, R.id.rlXs4, "早搏");
        DangQianYongYaoActivity meds = tap(visit, R.id.rlXs5);
        AddDqyyActivity med = tap(meds, R.id.rlPhoto);
        AddYaoPingActivity drug = tap(med, R.id.rlXs);
        type(drug, R.id.et, "阿司匹林");
        save(drug);
        returnTo(med, drug);
        pick(med, R.id.rlXs1, R.id.cancel_action1);
        enter(med, R.id.rlXs2, "100mg");
        AddLiaoChengActivity course = tap(med, R.id.rlXs3);
        type(course, R.id.etTreatment, "30天");
        type(course, R.id.etTreatmentTotal, "2");
        save(course);
        returnTo(med, course);
        latestDate(med, R.id.rlXs4);
        // Nested screens are closed innermost first, each result delivered with returnTo before
        // its parent closes: medication into the medication list, list into the visit, visit into
        // the visit list.
        back(med);
        returnTo(meds, med);
        back(meds);
        returnTo(visit, meds);
        addPhoto(visit);
        back(visit);
        returnTo(visits, visit);
        awaitReplies();
        // Institution, department, result and date of row 0 are joined into one string, so a
        // single assert covers the saved row.
        assertEquals("第二人民医院 外科 早搏 " + TODAY, cell(visits, R.id.gv, 0, R.id.tvInstitution) + " "
                + cell(visits, R.id.gv, 0, R.id.tvDepartment) + " " + cell(visits, R.id.gv, 0, R.id.tvResult) + " "
                + cell(visits, R.id.gv, 0, R.id.tvTime));

        AddJzjlActivity edit = openRow(visits, R.id.gv, 0);
        // The reopened visit shows its one stored photo; addPhoto below adds a second.
        assertEquals(1, count(edit, R.id.gv));
        addPhoto(edit);
        DangQianYongYaoActivity medsAgain = tap(edit, R.id.rlXs5);
        assertEquals("阿司匹林 2 次/天 100mg", cell(medsAgain, R.id.gv, 0, R.id.tvDrugName) + " "
                + cell(medsAgain, R.id.gv, 0, R.id.tvDrugNumber) + " " + cell(medsAgain, R.id.gv, 0, R.id.tvDrugDose));
        back(edit);
        returnTo(visits, edit);
        awaitReplies();
        String saved = serverGet(server, record);
        // Dates picked on the wheel are stored with a midnight time part.
        assertTrue(saved, saved.contains("\"visitingTime\":\"" + TODAY + " 00:00:00\""));
        assertTrue(saved, saved.contains("\"medicineTime\":\"" + TODAY + " 00:00:00\""));
        // Splitting on picAddress yields one more piece than there are occurrences, so 3 pieces
        // means two addresses are stored.
        assertEquals(3, saved.split("picAddress").length); // both photos kept
    }

    @Test
    public void overLongStoredAllergyCutToTheLimitOnEditing() throws Exception {
        login(this, "13900000001");
        String lengthy = "青霉素过敏".repeat(31); // 155 characters, stored by another client
        serverGet(server, "/roles/medicalRecord/updateMedicalRecord?h_session=" + User.access_token + "&anaphylaxis=" + lengthy);
        YljlActivity rec = tap(home(), R.id.yljl);
        awaitReplies();
        // The edit screen receives the stored 155-character value as its starting text.
        EditText et = HealthRecordTest.<SRActivity>tap(rec, R.id.rlXs0).findViewById(R.id.et);
        et.setSelection(3);
        et.getText().insert(3, "无"); // typed after the third character
        // One character inserted at index 3 gives 3 + 1 + 146 = 150 characters: the text from
        // index 149 on is dropped, so the cut falls at the end rather than at the insertion point,
        // and the cursor stays right after the inserted character, at 4.
        assertEquals("青霉素无" + lengthy.substring(3, 149), et.getText().toString());
        assertEquals(4, et.getSelectionStart());
    }

    @Test
    public void checkUpAddedWithRangeChecksThenEdited() throws Exception {
        login(this, "13900000001");
        TjjlActivity exams = tap(home(), R.id.tjjl);
        awaitReplies();
        // The seed already holds one check-up, so a successful add shows up as 2.
        assertEquals(1, count(exams, R.id.gv));
        AddTjjlActivity add = tap(exams, R.id.rlphoto);
        type(add, R.id.etv00, "市体检中心");
        latestDate(add, R.id.rlXs00);
        assertEquals(TODAY, text(add, R.id.tvValueXs00));
        type(add, R.id.etV1, "120");
        type(add, R.id.etV2, "130");
        back(add);
        // An SP of 120 with a DP of 130 fails the check that SP must exceed DP; the toast is shown
        // and the screen stays open instead of saving.
        assertEquals("血压数值SP大于DP，且不能相等", lastToast());
        assertFalse(add.isFinishing());
        type(add, R.id.etV2, "80");
        type(add, R.id.etV3, "5.4");
        type(add, R.id.etV7, "350");
        addPhoto(add);
        back(add);
        returnTo(exams, add);
        awaitReplies();
        assertEquals(2, count(exams, R.id.gv));
        // The new check-up is row 1, after the seeded one.
        assertEquals("市体检中心 " + TODAY, cell(exams, R.id.gv, 1, R.id.tvDept) + " " + cell(exams, R.id.gv, 1, R.id.tvTime));

        AddTjjlActivity edit = openRow(exams, R.id.gv, 1);
        // The reopened form shows the stored SP and DP.
        assertEquals("120/80", text(edit, R.id.etV1) + "/" + text(edit, R.id.etV2));
        type(edit, R.id.etV7, "400");
        back(edit);
        returnTo(exams, edit);
        awaitReplies();
        String saved = serverGet(server, "/roles/physicalExamination/getPhysicalExaminationByUserId?h_session=" + User.access_token);
        // The contains check matches ua, examinationTime and examinationDept next to each other,
        // so it also pins the order in which the server writes these fields.
        assertTrue(saved, saved.contains("\"ua\":\"400\",\"examinationTime\":\"" + TODAY + " 00:00:00\",\"examinationDept\":\"市体检中心\""));
        // One picAddress occurrence splits into 2 pieces: the edit kept the single photo.
        assertEquals(2, saved.split("picAddress").length); // the photo stays
    }

    @Test
    public void examReportReturnedThenViewedWithItsPhoto() throws Exception {
        login(this, "13900000001");
        FQAddTijianBaogaoActivity noPhoto = Robolectric.buildActivity(FQAddTijianBaogaoActivity.class).setup().get();
        latestDate(noPhoto, R.id.rlXs);
        type(noPhoto, R.id.etv1, "市体检中心");
        back(noPhoto); // a report needs a photo
        // Without a photo the screen finishes with RESULT_CANCELED, so nothing is handed back.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noPhoto).getResultCode());

        FQAddTijianBaogaoActivity report = Robolectric.buildActivity(FQAddTijianBaogaoActivity.class).setup().get();
        latestDate(report, R.id.rlXs);
        type(report, R.id.etv1, "市体检中心");
        away(this, true, () -> addPhoto(report)); // a login page answers the upload
        // After the HTML answer the upload's dialog is closed and the grid holds no photo, so the
        // failed upload adds nothing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((AdapterView<?>) report.findViewById(R.id.gridview)).getAdapter().getCount());
        addPhoto(report);
        back(report);
        // 123 is the result code this screen sets on a completed report; its result intent carries
        // the entered time.
        assertEquals(123, shadowOf(report).getResultCode());
        Intent result = shadowOf(report).getResultIntent();
        assertEquals(TODAY, result.getStringExtra("time"));

        // The viewer is built from the returned extras unchanged.
        ViewTijianBaogaoActivity view = Robolectric.buildActivity(ViewTijianBaogaoActivity.class,
                new Intent().putExtras(result)).setup().get();
        assertEquals(TODAY + " 市体检中心", text(view, R.id.tv1) + " " + text(view, R.id.tv2));
        AdapterView<?> grid = view.findViewById(R.id.gv);
        // Tapping the first photo's image starts a viewer intent whose url points at the uploaded
        // file under /files/up.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv).performClick();
        Intent shown = nextStarted(view);
        assertTrue(shown.getStringExtra("url").contains("/files/up"));
        ViewPhotoActivity photo = HealthRecordTest.open(shown);
        // A non-null drawable shows the photo view loaded the remote url.
        waitFor(() -> ((ImageView) photo.findViewById(R.id.photoview)).getDrawable() != null);
        // A local "path" goes through ImageView.setImageURI, whose ImageDecoder Robolectric cannot run here.
    }
}
