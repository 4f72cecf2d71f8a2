package com.norvorix.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.aigestudio.wheelpicker.WheelPicker;
import com.lzy.okgo.OkGo;
import com.norvorix.ecg.record.BaseInfoActivity;
import com.norvorix.ecg.record.JJKActivity;
import com.norvorix.ecg.record.JiankangdanganMainActivity;
import com.norvorix.ecg.record.JjlxrActivity;
import com.norvorix.ecg.record.ShxgActivity;
import com.norvorix.ecg.report.model.User;
import com.norvorix.ecg.user.LoginActivity;
import com.norvorix.ecg.user.UpdateInfoActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** The health record from the patient start: home and avatar, profile, basic info, lifestyle, first-aid card. */
public class HealthRecordTest extends AppTestBase {

    /** Real SMS login of a seeded patient through the patient login screen. */
    static void login(AppTestBase t, String phone) {
        User.icon = User.abo = User.rh = null; // statics outlive earlier tests
        grantAll();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etPhone, phone);
        // tvYzm asks the server to send a code; the code is then read from the server's record of
        // sent codes for that phone instead of being typed from a fixed value.
        login.findViewById(R.id.tvYzm).performClick();
        waitFor(() -> t.server.lastSmsCode(phone) != null);
        type(login, R.id.etPassword, t.server.lastSmsCode(phone));
        login.findViewById(R.id.llche).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        // Login counts as done once the screen finishes; callers open home only after this
        // returns.
        waitFor(login::isFinishing);
    }

    /**
     * Controllers of the main screens opened by home(), kept so closeHomes can shut them down;
     * static because both test classes use it.
     */
    static final java.util.List<org.robolectric.android.controller.ActivityController<MainActivity>> mains = new java.util.ArrayList<>();

    @org.junit.After
    public void closeMains() {
        closeHomes();
    }

    static void closeHomes() {
        // Each controller goes through pause, stop and destroy in that order, as a closing screen
        // would; clearing afterwards keeps one test's screens out of the next teardown.
        for (org.robolectric.android.controller.ActivityController<MainActivity> m : mains) m.pause().stop().destroy();
        mains.clear();
    }

    /** The health-record home, opened from the patient main screen's drawer row. */
    static JiankangdanganMainActivity home() throws Exception {
        // A new MainActivity is built on each call, and the last entry in mains is the one just
        // added.
        mains.add(Robolectric.buildActivity(MainActivity.class).setup());
        MainActivity main = mains.get(mains.size() - 1).get();
        // The drawer row's click starts the record home, and open builds that screen from the
        // captured intent.
        main.findViewById(R.id.ll_profile).performClick();
        return open(nextStarted(main));
    }

    /** Clicks a view and builds the screen it starts. */
    static <T extends Activity> T tap(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        return open(nextStarted(a));
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent i) throws Exception {
        // The class is resolved by name from the intent's component; the cast is unchecked, so a
        // caller expecting another type gets a ClassCastException when it assigns the result.
        Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The view of the bottom sheet the screen shows now. */
    static View sheet(FragmentActivity a) {
        // idle first lets the fragment transaction that shows the sheet run, so the tag lookup can
        // find it; with no such fragment the cast passes on null and getView throws.
        idle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("BottomDialog");
        return d.getView();
    }

    /** Opens a row's bottom sheet, clicks the given views in it (the last one confirms). */
    static View pick(FragmentActivity a, int row, int... clicks) {
        a.findViewById(row).performClick();
        View s = sheet(a);
        // Clicks run in the given order on the same sheet view, with one idle afterwards so the
        // last click's effects are processed before the caller checks.
        for (int id : clicks) s.findViewById(id).performClick();
        idle();
        return s;
    }

    /** Leaves the "saved only on back" screens the way the user does. */
    static void back(Activity a) {
        // onBackPressed is called directly because these screens save on back; idle lets the save
        // request start and the finish be processed.
        a.onBackPressed();
        idle();
    }

    /** Lets the one-second click debounce of OnSmartClickListener pass. */
    static void pause() {
        // 1100 ms is just over the one-second window, so the next click is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** A picture as the gallery returns it. */
    static Intent picked() throws Exception {
        // nanoTime keeps each picked file name distinct in the cache dir; the content is a copy of
        // the stub avatar image.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".png");
        Files.copy(Paths.get("stubs/server/avatar-9001.png"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return new Intent().setData(Uri.fromFile(f));
    }

    /** What the server holds now, read as the app's own GET would. */
    static String serverGet(StandInServer server, String path) {
        try {
            // A new OkHttpClient is used rather than the app's OkGo client, so interceptors added
            // by slow do not hold this read.
            return new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + server.port() + path).build())
                    .execute().body().string();
        } catch (Exception e) {
            // Wrapped unchecked so callers, including the waitFor conditions below, need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Like Runnable but allowed to throw, so a step can call helpers declared with throws
     * Exception, such as addPhoto.
     */
    interface Step {
        void run() throws Exception;
    }

    /** Runs the step while the server is out of reach: a network login page answers every request
     *  with HTML (page true), or nothing answers at all; then waits for the replies and reconnects. */
    static void away(AppTestBase t, boolean page, Step step) throws Exception {
        // Port 0 lets the system pick a free port, read back below through getAddress.
        HttpServer login = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        login.createContext("/", ex -> {
            byte[] html = "<html><body>请先登录网络</body></html>".getBytes(StandardCharsets.UTF_8);
            // A 200 status with an HTML body gives the app a successful reply that is not the data
            // it expects.
            ex.sendResponseHeaders(200, html.length);
            ex.getResponseBody().write(html);
            ex.close();
        });
        login.start();
        System.setProperty("ecg.server", "http://127.0.0.1:" + login.getAddress().getPort());
        // With page false the server is stopped right after taking its port, so requests to that
        // address find nothing listening.
        if (!page) login.stop(0);
        step.run();
        // Replies are awaited before the property is restored, so the step's requests finish
        // against the throwaway address rather than reaching the real server partway through.
        awaitReplies();
        login.stop(0);
        System.setProperty("ecg.server", "http://127.0.0.1:" + t.server.port());
    }

    /** Holds every request the step sends until the step is done, as a slow network does. */
    static void slow(Step step) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // Every request blocks on the latch inside the interceptor until the step has returned; an
        // interrupt while waiting fails that request with an IOException.
        OkGo.getInstance().addInterceptor(chain -> {
            try {
                done.await();
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            return chain.proceed(chain.request());
        });
        step.run();
        // Released only after the step has run, so everything the step sent is answered after it.
        done.countDown();
    }

    @Test
    public void homeShowsMaskedUserAndUploadsNewAvatar() throws Exception {
        login(this, "13900000001");
        JiankangdanganMainActivity home = home();
        assertEquals("张**", text(home, R.id.tvName));
        assertEquals("139****0001", text(home, R.id.tvPhone));

        pick(home, R.id.photo, R.id.tvxc);
        Intent gallery = nextStarted(home);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A cancelled gallery result leaves User.icon null, showing that nothing was uploaded.
        shadowOf(home).receiveResult(gallery, Activity.RESULT_CANCELED, null); // changed mind: nothing sent
        assertNull(User.icon);

        pick(home, R.id.photo, R.id.tvxc);
        shadowOf(home).receiveResult(nextStarted(home), Activity.RESULT_OK, picked());
        waitFor(() -> User.icon != null);
        assertTrue(User.icon.startsWith("http://127.0.0.1:" + server.port() + "/files/up"));
        assertTrue(serverGet(server, "/doctor/getBoundUserInfoByUserId?userId=1001").contains(User.icon));
        JiankangdanganMainActivity again = home();
        // A newly opened home shows the stored icon through its image controller.
        assertTrue(((com.facebook.drawee.view.SimpleDraweeView) again.findViewById(R.id.photo)).getController().toString().contains(User.icon));
    }

    @Test
    public void profileEditedSavedOnBackAndShownAgain() throws Exception {
        login(this, "13900000001");
        UpdateInfoActivity edit = tap(home(), R.id.rlphoto);
        assertEquals("张三", text(edit, R.id.etName));
        type(edit, R.id.etName, "张三丰");
        pick(edit, R.id.rlSex, R.id.rbWoMan, R.id.btnCancle); // cancelled: stays
        assertEquals("男", text(edit, R.id.tvValueSex));
        pick(edit, R.id.rlSex, R.id.rbWoMan, R.id.btnOk);
        pick(edit, R.id.rlAge, R.id.btnOk);
        edit.findViewById(R.id.rlzz).performClick();
        View city = sheet(edit);
        ((WheelPicker) ((ViewGroup) city.findViewById(R.id.wheel_date_picker)).getChildAt(0)).setSelectedItemPosition(10); // 江苏省
        city.findViewById(R.id.btnOk).performClick();
        pick(edit, R.id.rldevice, R.id.btnOk);
        pick(edit, R.id.rlXs, R.id.btnOk);
        // The age sheet confirmed without turning yields 1992 with today's month and day: the
        // substring from index 5 of an ISO date is its "MM-dd" part.
        String born = "1992-" + LocalDate.now().toString().substring(5);
        assertEquals(born, text(edit, R.id.tvValueAge));
        assertEquals("江苏省 南京市", text(edit, R.id.tvValuezz));
        back(edit);
        // User.nickname changing to the new name shows the save reply has been handled.
        waitFor(() -> "张三丰".equals(User.nickname));

        assertTrue(serverGet(server, "/doctor/getBoundUserInfoByUserId?userId=1001")
                .matches(".*\"nickname\":\"张三丰\".*\"sex\":\"女\".*\"birthday\":\"" + born + "\".*\"height\":\"160\",\"weight\":\"60\".*\"city\":\"江苏省 南京市\".*"));
        UpdateInfoActivity again = tap(home(), R.id.rlphoto);
        assertEquals("女", text(again, R.id.tvValueSex));
        assertEquals(born, text(again, R.id.tvValueAge));
        assertEquals("160CM", text(again, R.id.tvValueDevice));
        assertEquals("60KG", text(again, R.id.tvValueXs));
    }

    @Test
    public void basicInfoSavedOnLeaving() throws Exception {
        login(this, "13900000002");
        BaseInfoActivity base = tap(home(), R.id.jbxx);
        assertEquals("女", text(base, R.id.tvValueXs));
        pick(base, R.id.rlXs, R.id.rbMan);
        pick(base, R.id.rlXs4, R.id.cancel_action); // cancelled: blood type stays unset
        assertEquals("请选择", text(base, R.id.tvValueXs4));
        pick(base, R.id.rlXs1, R.id.cancel_action1);
        pick(base, R.id.rlXs2, R.id.cancel_action1);
        pick(base, R.id.rlXs3, R.id.cancel_action1);
        pick(base, R.id.rlXs4, R.id.cancel_action1);
        pick(base, R.id.rlXs5, R.id.rbMan);
        // Leaving through the title bar's back icon also saves: the screen closes at once, and the
        // save reply arrives afterwards.
        base.findViewById(com.calnovo.baselibrary.R.id.base_iv_left).performClick();
        assertTrue(base.isFinishing());
        // User.abo taking the picked value shows the save reply has been handled.
        waitFor(() -> "B型".equals(User.abo));

        String born = "1992-" + LocalDate.now().toString().substring(5);
        assertTrue(serverGet(server, "/doctor/getBoundUserInfoByUserId?userId=1002")
                .matches(".*\"sex\":\"男\".*\"birthday\":\"" + born + "\",\"height\":\"170\",\"weight\":\"65\".*\"rh\":\"阳性 \\+\",\"abo\":\"B型\".*"));
        BaseInfoActivity again = tap(home(), R.id.jbxx);
        assertEquals("男 " + born + " 170CM 65KG B型 阳性 +", text(again, R.id.tvValueXs) + " " + text(again, R.id.tvValueXs1) + " "
                + text(again, R.id.tvValueXs2) + " " + text(again, R.id.tvValueXs3) + " " + text(again, R.id.tvValueXs4) + " " + text(again, R.id.tvValueXs5));
    }

    @Test
    public void basicInfoTakesMaleWhenNoSexIsSetYet() throws Exception {
        login(this, "13900000009"); // new: its registration screen still open
        BaseInfoActivity base = tap(home(), R.id.jbxx);
        assertEquals("请选择", text(base, R.id.tvValueXs));
        pick(base, R.id.rlXs, R.id.rbMan);
        assertEquals("男", text(base, R.id.tvValueXs));
    }

    @Test
    public void lifestyleAddedFirstThenUpdated() throws Exception {
        login(this, "13900000002");
        ShxgActivity habits = tap(home(), R.id.shxg);
        // The first row showing the unset text means the empty lifestyle record has loaded, so the
        // first save below is an add.
        waitFor(() -> text(habits, R.id.tvValueXs).equals("请选择"));
        pick(habits, R.id.rlXs, R.id.rbMan);
        pick(habits, R.id.rlXs1, R.id.cancel_action1); // nothing ticked: stays
        assertEquals("请选择", text(habits, R.id.tvValueXs1));
        pick(habits, R.id.rlXs1, R.id.rbMan, R.id.rbMan4, R.id.cancel_action1);
        pick(habits, R.id.rlXs2, R.id.cancel_action1);
        pick(habits, R.id.rlXs3, R.id.cancel_action1);
        pick(habits, R.id.rlXs4, R.id.cancel_action1);
        pick(habits, R.id.rlXs5, R.id.rbWoMan);
        back(habits);
        String session = "/roles/lifeHabit/getLifeHabitInfoByUId?h_session=" + User.access_token;
        // The waitFor polls the server, since nothing on screen shows when the save has landed.
        waitFor(() -> serverGet(server, session).contains("每日一次"));

        ShxgActivity again = tap(home(), R.id.shxg);
        waitFor(() -> text(again, R.id.tvValueXs5).equals("每日一次"));
        assertEquals("是|饮食偏咸 饮食清淡 |荤素均衡|偶尔|偶尔", text(again, R.id.tvValueXs) + "|" + text(again, R.id.tvValueXs1) + "|"
                + text(again, R.id.tvValueXs2) + "|" + text(again, R.id.tvValueXs3) + "|" + text(again, R.id.tvValueXs4));
        again.findViewById(R.id.rlXs3).performClick();
        View smoke = sheet(again);
        ((WheelPicker) smoke.findViewById(R.id.wheel_time_picker_hour)).setSelectedItemPosition(0);
        smoke.findViewById(R.id.cancel_action1).performClick();
        back(again);
        waitFor(() -> serverGet(server, session).contains("\"smoke\":\"从不\""));
        // Splitting on the id key yields occurrences plus one, so subtracting 1 counts the stored
        // records.
        assertEquals(1, serverGet(server, session).split("\"id\"").length - 1); // updated, not added again
    }

    @Test
    public void firstAidCardShowsRecordAndEditsContacts() throws Exception {
        login(this, "13900000001");
        JJKActivity card = tap(home(), R.id.jjxx);
        waitFor(() -> text(card, R.id.tvValueXs).equals("A型"));
        // Whole years between the seeded birth date and today as Period counts them, so the check
        // holds on any run day.
        int age = Period.between(LocalDate.of(1960, 4, 12), LocalDate.now()).getYears();
        assertEquals("139****0001|男 " + age + "岁|阵发性房颤 |父亲/高血压 |美托洛尔 |青霉素过敏", text(card, R.id.tvPhone) + "|"
                + text(card, R.id.tvSexage) + "|" + text(card, R.id.tvValueXs1) + "|" + text(card, R.id.tvValueXs2) + "|"
                + text(card, R.id.tvValueXs3) + "|" + text(card, R.id.tvValueXs4));

        JjlxrActivity add = tap(card, R.id.rlAdd);
        type(add, R.id.etName, "李护士");
        type(add, R.id.etPhone, "1390000");
        add.findViewById(R.id.btnLogin).performClick();
        // A seven-digit phone is refused with a toast and the screen stays open.
        assertEquals(add.getString(R.string.ss198), lastToast());
        assertFalse(add.isFinishing());
        type(add, R.id.etPhone, "13900000022");
        // The debounce window is let pass so the second click on the same button is not dropped.
        pause();
        add.findViewById(R.id.btnLogin).performClick();
        waitFor(add::isFinishing);
        assertEquals("保存成功", lastToast());

        JJKActivity card2 = tap(home(), R.id.jjxx);
        AdapterView<?> list = card2.findViewById(R.id.listView);
        // The adapter is set only after the contacts load, so it is null-checked before counting;
        // two rows means the new contact was added to the seeded one.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.rledit).performClick();
        JjlxrActivity edit = open(nextStarted(card2));
        assertEquals("张小三", text(edit, R.id.etName));
        type(edit, R.id.etName, "张小四");
        edit.findViewById(R.id.btnLogin).performClick();
        waitFor(edit::isFinishing);

        JJKActivity card3 = tap(home(), R.id.jjxx);
        AdapterView<?> list3 = card3.findViewById(R.id.listView);
        waitFor(() -> list3.getAdapter() != null);
        // Both contacts are read back in list order, the edited one first and the new one second.
        assertEquals("张小四 13900000011|李护士 13900000022",
                contact(list3, 0) + "|" + contact(list3, 1));
    }

    @Test
    public void contactSavesAnsweredByALoginPageCanBeRetried() throws Exception {
        login(this, "13900000001");
        JJKActivity card = tap(home(), R.id.jjxx);
        AdapterView<?> list = card.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        list.getAdapter().getView(0, null, list).findViewById(R.id.rledit).performClick();
        JjlxrActivity edit = open(nextStarted(card));
        JjlxrActivity add = tap(card, R.id.rlAdd);
        type(add, R.id.etName, "李护士");
        type(add, R.id.etPhone, "13900000022");
        for (JjlxrActivity screen : new JjlxrActivity[]{add, edit}) {
            // Each screen's first save meets the HTML login page and fails with a toast while its
            // button stays enabled; after the debounce the retry goes to the real server and the
            // screen finishes.
            away(this, true, () -> screen.findViewById(R.id.btnLogin).performClick());
            assertEquals("保存失败", lastToast());
            assertTrue(screen.findViewById(R.id.btnLogin).isEnabled());
            pause();
            screen.findViewById(R.id.btnLogin).performClick();
            waitFor(screen::isFinishing);
        }
    }

    @Test
    public void firstContactReplacesNoContactNoteOnReturn() throws Exception {
        login(this, "13900000002");
        JiankangdanganMainActivity home = home();
        home.findViewById(R.id.jjxx).performClick();
        ActivityController<JJKActivity> card = Robolectric.buildActivity(JJKActivity.class, nextStarted(home));
        // setup, pause and resume all run while the first load is still held, so the screen
        // resumes and loads again before the first reply arrives.
        slow(() -> card.setup().pause().resume()); // back again before the first reply
        waitFor(() -> card.get().findViewById(R.id.tvNodata).getVisibility() == View.VISIBLE);
        awaitReplies();
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing()); // no spinner left up
        JjlxrActivity add = tap(card.get(), R.id.rlAdd);
        type(add, R.id.etName, "李护士");
        type(add, R.id.etPhone, "13900000022");
        add.findViewById(R.id.btnLogin).performClick();
        waitFor(add::isFinishing);
        // pause and resume on the same controller bring the card back to the front, which must
        // replace the empty note with the new contact.
        card.pause().resume(); // back on the card
        AdapterView<?> list = card.get().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("李护士 13900000022", contact(list, 0));
        assertEquals(View.GONE, card.get().findViewById(R.id.tvNodata).getVisibility());
    }

    private static String contact(AdapterView<?> list, int i) {
        // Joins row i's name and phone with a space.
        View row = list.getAdapter().getView(i, null, (ViewGroup) list);
        return ((TextView) row.findViewById(R.id.tvValueXs1)).getText() + " " + ((TextView) row.findViewById(R.id.tvValueXs2)).getText();
    }
}
