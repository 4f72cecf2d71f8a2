/*
 * Checks MainActivity as a known patient reaches it: its four tabs, the drawer and its rows, QR
 * binding, logout, the SOS notification, account cancellation and the update check. Before each
 * test, loginToMain runs PatientLoginTest.smsLogin and builds MainActivity from the intent that
 * login returns. After each test, closeMain takes the screen down so its timers and threads stop.
 * The tap helper clicks a view, lets pending work run and returns the activity started next; the
 * tests then check that intent's class or build the screen from it. EventBus links the screens:
 * the test registers itself to catch BindSucc, and it posts OneKeyAlertResponse to raise the SOS
 * notification.
 */
package com.norvorix.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.calnovo.baselibrary.util.ACache;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvorix.ecg.bind.BindSucc;
import com.norvorix.ecg.bind.CustomCaptureActivity1;
import com.norvorix.ecg.base.ble.model.OneKeyAlertResponse;
import com.norvorix.ecg.doctor.LogoffActivity2;
import com.norvorix.ecg.hr.SettingActivity;
import com.norvorix.ecg.record.JiankangdanganMainActivity;
import com.norvorix.ecg.user.LoginActivity;
import com.norvorix.ecg.user.MoreActivity;
import com.norvorix.ecg.user.UpLoadInfoActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import net.lucode.hackware.magicindicator.MagicIndicator;

/** The patient's main screen, reached by an SMS login of a known patient. */
@Config(qualifiers = "zh-rCN")
public class PatientMainTest extends AppTestBase {

    /**
     * The controller of the screen under test, kept so that closeMain and the QR test can move it
     * through its lifecycle.
     */
    private ActivityController<MainActivity> main;
    /**
     * The last BindSucc caught by onBindSucc; it stays null until a binding succeeds while the
     * test is registered.
     */
    private BindSucc bound;

    @Before
    public void loginToMain() throws Exception {
        grantAll();
        // 13900000001 is a phone whose login leads to MainActivity, as PatientLoginTest checks.
        main = Robolectric.buildActivity(MainActivity.class, PatientLoginTest.smsLogin(server, "13900000001")).setup();
    }

    /** Closes the screen as the app does, which stops its device timers and threads before the next test. */
    @After
    public void closeMain() {
        main.pause().stop().destroy();
    }

    private ViewGroup tabTitles() {
        // The navigator's first child is a container whose children are the tab titles, in tab
        // order.
        return (ViewGroup) ((MagicIndicator) main.get().findViewById(R.id.magic_indicator)).getNavigator().getChildAt(0);
    }

    /**
     * Returns null when the click started no activity, as the logout row's click does, since it
     * only opens a dialog.
     */
    private Intent tap(int id) {
        main.get().findViewById(id).performClick();
        idle();
        return nextStarted(main.get());
    }

    @Test
    public void mainScreenHasFourTabsAndTheDrawerRows() {
        MainActivity m = main.get();
        ViewGroup titles = tabTitles();
        // tabs and names are parallel arrays indexed by tab: each tab's fragment class and its
        // title.
        Class<?>[] tabs = {ECGMonitorFragment.class, ECGLeadOffFragment.class, ECGHolterFragment.class, ECGReportFragment.class};
        String[] names = {m.getString(R.string.ss18), m.getString(R.string.ss131), "Holter", m.getString(R.string.ss19)};
        assertEquals(4, titles.getChildCount());
        // Walking from index 3 down to 0 makes each click move to a different tab from the one the
        // click before chose.
        for (int i = 3; i >= 0; i--) {
            View title = titles.getChildAt(i);
            assertEquals(names[i], ((TextView) title.findViewById(R.id.title_text)).getText().toString());
            title.performClick();
            idle();
            assertEquals(i, m.mIndex);
            // Among the fragments the manager holds, a fragment must be visible exactly when its
            // class is the chosen tab's class.
            for (Fragment f : m.getSupportFragmentManager().getFragments()) {
                assertEquals(tabs[i] == f.getClass(), f.isVisible());
            }
        }
        // The drawer shows the phone with its middle four digits masked.
        assertEquals("139****0001", ((TextView) m.findViewById(R.id.tv_phone_number)).getText().toString());
        assertEquals(m.getString(R.string.ss103), ((TextView) m.findViewById(R.id.tv_device_bind)).getText().toString());
        assertEquals(JiankangdanganMainActivity.class.getName(), tap(R.id.ll_profile).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), tap(R.id.ll_warn).getComponent().getClassName());
        Intent guide = tap(R.id.ll_guide);
        // The guide intent is built into H5GuideActivity, which must show its WebView.
        Activity a = Robolectric.buildActivity(H5GuideActivity.class, guide).setup().get();
        assertTrue(a.findViewById(R.id.wvGuide).isShown());
        Intent more = tap(R.id.ll_more);
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        // MoreActivity only has to set up from the intent without throwing.
        Robolectric.buildActivity(MoreActivity.class, more).setup();
    }

    /** Runs the drawer's slide to its end; nothing draws frames here, so the test steps its scroll. */
    private void settle() {
        // 30 steps of 20 ms give the slide 600 ms of simulated time.
        for (int i = 0; i < 30; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            main.get().drawer.computeScroll();
            idle();
        }
    }

    @Test
    public void menuIconOpensTheDrawer() {
        MainActivity m = main.get();
        assertFalse(m.drawer.isDrawerVisible(GravityCompat.START));
        // The test clicks base_iv_left, the menu icon in the title bar of the Monitor tab.
        m.findViewById(com.calnovo.baselibrary.R.id.base_iv_left).performClick(); // Monitor tab
        settle();
        assertTrue(m.drawer.isDrawerOpen(GravityCompat.START));
        // Back closes the open drawer.
        m.onBackPressed();
        settle();
        assertFalse(m.drawer.isDrawerVisible(GravityCompat.START));
        tabTitles().getChildAt(3).performClick();
        idle();
        // Each tab's fragment has its own base_iv_left; here the fragment at index 1, taken after
        // choosing tab 3, must open the same drawer.
        Fragment report = m.getSupportFragmentManager().getFragments().get(1);
        report.getView().findViewById(com.calnovo.baselibrary.R.id.base_iv_left).performClick();
        settle();
        assertTrue(m.drawer.isDrawerOpen(GravityCompat.START));
    }

    /**
     * With the default thread mode, EventBus calls this on the posting thread, and only while the
     * test is registered.
     */
    @Subscribe
    public void onBindSucc(BindSucc e) {
        bound = e;
    }

    private static Intent photoOf(String text) throws Exception {
        // Encodes the text into a 240x240 QR matrix and paints it black on white as a bitmap in
        // the data extra, the form in which ACTION_IMAGE_CAPTURE returns its thumbnail.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bmp = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                bmp.setPixel(x, y, qr.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return new Intent().putExtra("data", bmp);
    }

    @Test
    public void qrScanFromTheDrawerBindsTheDevice() throws Exception {
        // The test registers before the scan so onBindSucc catches the event, and unregisters once
        // the binding has been checked.
        EventBus.getDefault().register(this);
        Intent scan = tap(R.id.ll_unbind);
        assertEquals(CustomCaptureActivity1.class.getName(), scan.getComponent().getClassName());
        // Main is paused and stopped while the scan screen is in front, as it would be on a
        // device.
        main.pause().stop();
        CustomCaptureActivity1 c = Robolectric.buildActivity(CustomCaptureActivity1.class, scan).setup().get();
        c.findViewById(R.id.btnScanPick).performClick();
        Intent camera = nextStarted(c);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A QR whose text the scanner does not accept, here SN:ECG-2024, gives dev_scan_fail and
        // leaves the screen open for another try.
        shadowOf(c).receiveResult(camera, Activity.RESULT_OK, photoOf("SN:ECG-2024"));
        assertEquals(c.getString(R.string.dev_scan_fail), lastToast());
        assertFalse(c.isFinishing());

        // The text MAC:a4c1385e0f21 is stored upper-cased with a colon after every two digits,
        // A4:C1:38:5E:0F:21; the screen closes and BindSucc is posted.
        shadowOf(c).receiveResult(camera, Activity.RESULT_OK, photoOf("MAC:a4c1385e0f21"));
        assertTrue(c.isFinishing());
        assertEquals(c.getString(R.string.dev_scan_ok), lastToast());
        assertEquals("A4:C1:38:5E:0F:21", ACache.get(c).getAsString("mac"));
        assertNotNull(bound);
        EventBus.getDefault().unregister(this);
        // After restart and resume, the drawer's binding text has changed from ss103 to ss129.
        main.restart().resume();
        assertEquals(main.get().getString(R.string.ss129), ((TextView) main.get().findViewById(R.id.tv_device_bind)).getText().toString());
    }

    @Test
    public void logoutFromTheDrawerOpensThePatientLoginAndClosesMain() {
        // Logout first shows a confirm dialog, so the tap itself starts nothing.
        assertNull(tap(R.id.ll_exit));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_posi_btn).performClick();
        Intent login = nextStarted(main.get());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // the login screen starts a fresh task, in place of every screen the patient had open
        int fresh = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Both flags must be set; other flags may be set as well.
        assertEquals(fresh, login.getFlags() & fresh);
        assertTrue(main.get().isFinishing());
        // The three tokens are left as empty strings, so getAsString must return "" for each one.
        for (String key : new String[]{"access_token", "access_id", "refresh_token"}) {
            assertEquals("", ACache.get(main.get()).getAsString(key));
        }
    }

    @Test
    public void tappingTheSosNotificationOpensThePatientsMainScreen() {
        EventBus.getDefault().post(new OneKeyAlertResponse()); // as DevManager posts the device's SOS key
        NotificationManager nm = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 102 carries a PendingIntent; Robolectric's shadow exposes the intent it
        // wraps.
        Intent tapped = shadowOf(shadowOf(nm).getNotification(102).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        // A second MainActivity built from that intent shows the same masked phone; it is taken
        // down here because closeMain only closes main.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, tapped).setup();
        assertEquals("139****0001", ((TextView) again.get().findViewById(R.id.tv_phone_number)).getText().toString());
        again.pause().stop().destroy();
    }

    @Test
    public void cancelFromMoreTakesTheSmsCodeThenTheAccountIsGoneAndLoginOpens() throws Exception {
        // In MoreActivity, the rlSex row followed by the dialog's confirm leads to
        // LogoffActivity2.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, tap(R.id.ll_more)).setup().get();
        more.findViewById(R.id.rlSex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_posi_btn).performClick();
        // The logoff screen opens with the patient's phone already filled in.
        LogoffActivity2 off = open(LogoffActivity2.class, nextStarted(more));
        assertEquals("13900000001", text(off, R.id.etPhone));
        // DoctorAccountTest.requestCode asks through the logoff screen for a code and returns the
        // one the server sent to this phone.
        String code = DoctorAccountTest.requestCode(server, off, "13900000001");
        java.lang.reflect.Field ticks = LogoffActivity2.class.getDeclaredField("VERIFY_NUMBER"); // ends the countdown thread
        ticks.setAccessible(true);
        ticks.setInt(off, 0);
        // The wrong code is any six digits other than the real one: 111111 if the real code
        // happens to be 000000, otherwise 000000.
        type(off, R.id.etPassword, code.equals("000000") ? "111111" : "000000");
        // nextToast returns the toast raised by the click; for the wrong code it is the server's
        // refusal.
        assertEquals("请稍后再试", DoctorAccountTest.nextToast(() -> DoctorAccountTest.click(off, R.id.btnLogin)));
        type(off, R.id.etPassword, code);
        DoctorAccountTest.click(off, R.id.btnLogin);
        waitFor(off::isFinishing);
        // With the right code the account is cancelled, the screen closes and the login screen
        // opens.
        assertEquals("注销成功", lastToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(off).getComponent().getClassName());
        // the phone is a new user to the server now: its login asks for a first profile
        assertEquals(UpLoadInfoActivity.class.getName(), PatientLoginTest.smsLogin(server, "13900000001").getComponent().getClassName());
    }

    @Test
    public void moreChecksForAnUpdateByHand() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, tap(R.id.ll_more)).setup().get();
        more.findViewById(R.id.rlUpdate).performClick();
        // awaitReplies is called after each check so the server's answer has been handled before
        // the dialog or toast is read.
        awaitReplies();
        Dialog update = ShadowDialog.getLatestDialog();
        // The server's update reply puts version 1.0.1 and its notes into the dialog's title and
        // message.
        assertEquals("发现软件版本1.0.1", ((TextView) update.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("修复已知问题\n", ((TextView) update.findViewById(R.id.dialog_message)).getText().toString());
        update.dismiss();
        // Setting the app's own versionName to the offered version makes the next check report
        // that the app is up to date.
        shadowOf(more.getPackageManager()).getInternalMutablePackageInfo(more.getPackageName()).versionName = "1.0.1";
        more.findViewById(R.id.rlUpdate).performClick();
        awaitReplies();
        assertEquals("已经是最新版本", lastToast());
    }
}
