/*
 * Exercises the doctor's account screens end to end under Robolectric against the test server held
 * by the base class: the agreement page, SMS password reset, log out and account cancellation. The
 * static helpers click, nextToast, login and requestCode are also imported by the profile tests.
 * login drives the real login screen and builds the main screen from the intent that screen
 * starts. requestCode reads back the code the server recorded for a phone. Toasts are the only
 * visible outcome of a refused step, so the helpers note the toast count before acting and wait
 * for it to rise.
 */
package com.norvorix.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvorix.ecg.doctor.ChangePasswordActivity;
import com.norvorix.ecg.doctor.LoginActivity2;
import com.norvorix.ecg.doctor.LogoffActivity2;
import com.norvorix.ecg.doctor.MainActivity2;
import com.norvorix.ecg.doctor.MoreActivity2;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Doctor account jobs: agreement, password reset by SMS, log out, cancel the account. */
public class DoctorAccountTest extends AppTestBase {

    /** Clicks a view once the debounce second of OnSmartClickListener has passed. */
    static void click(Activity a, int id) {
        // Advancing the main looper clock by a full second puts every tap past the debounce
        // window, so a second tap on the same button within one test is not dropped; work posted
        // on the main thread that falls due in that time also runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
    }

    /** Waits for the next toast and returns its text. */
    static String nextToast(Runnable action) {
        // Counting before the action lets the wait tell a new toast from an older one with the
        // same text; checking lastToast alone could pass at once if the previous step had shown
        // the same message.
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return lastToast();
    }

    /** Logs in on the login screen: the main screen it starts, or null (the toast says why). */
    static MainActivity2 login(String phone, String password) {
        grantAll();
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        type(login, R.id.etPhone, phone);
        type(login, R.id.etPassword, password);
        // Tapping the row toggles the agreement box, which is taken to be unchecked on a freshly
        // built screen; a box that started checked would end up unchecked and login would stop
        // with the agreement toast.
        login.findViewById(R.id.llche).performClick();
        int shown = ShadowToast.shownToastCount();
        click(login, R.id.btnLogin);
        // Success finishes the login screen while a refusal leaves it open with a toast, so the
        // wait ends either way and isFinishing then decides which one happened.
        waitFor(() -> login.isFinishing() || ShadowToast.shownToastCount() > shown);
        if (!login.isFinishing()) return null;
        // The main screen is built from the intent the login screen started, so it gets whatever
        // extras login put there; idling afterwards runs its posted setup before callers tap the
        // tabs.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, nextStarted(login)).setup().get();
        idle();
        return main;
    }

    /** Taps the screen's code button and returns the code the server texted. */
    static String requestCode(StandInServer server, Activity a, String phone) {
        // The button must toast the app's ss201 string before the server is asked, so the returned
        // code belongs to a request that actually went out.
        assertEquals(a.getString(R.string.ss201), nextToast(() -> a.findViewById(R.id.tvYzm).performClick()));
        return server.lastSmsCode(phone);
    }

    @Test
    public void agreementOpensFromLoginAndSettings() {
        // The same agreement screen must open from both entry points: the loop builds it from each
        // started intent and checks that the WebView in its container loaded the bundled xy.html
        // asset.
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        login.findViewById(R.id.tvXY).performClick();
        MoreActivity2 more = Robolectric.buildActivity(MoreActivity2.class).setup().get();
        more.findViewById(R.id.rlAge).performClick();
        for (Intent i : new Intent[]{nextStarted(login), nextStarted(more)}) {
            XYActivity xy = Robolectric.buildActivity(XYActivity.class, i).setup().get();
            WebView web = (WebView) ((FrameLayout) xy.findViewById(R.id.container)).getChildAt(0);
            assertEquals("file:///android_asset/xy.html", shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void passwordResetBySmsReplacesTheOldPassword() {
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        login.findViewById(R.id.tvzc).performClick();
        ChangePasswordActivity reset = Robolectric.buildActivity(ChangePasswordActivity.class, nextStarted(login)).setup().get();
        type(reset, R.id.etPhone, "13800000001");
        type(reset, R.id.etCode, requestCode(server, reset, "13800000001"));
        type(reset, R.id.etPassword, "abc12");
        type(reset, R.id.etcfPassword, "abc12");
        // abc12 has five characters, one below the six-character minimum, so this save must be
        // refused with the length toast and the screen must stay open.
        click(reset, R.id.btnLogin);
        awaitReplies();
        assertEquals("密码须在6到20位之间，只能是字母和数字", lastToast());
        assertFalse(reset.isFinishing());
        type(reset, R.id.etPassword, "abc789");
        type(reset, R.id.etcfPassword, "abc789");
        click(reset, R.id.btnLogin);
        waitFor(reset::isFinishing);
        assertEquals("修改成功", lastToast());
        // The old password must now fail with the server's message and the new one must reach the
        // main screen, showing that the server stored the change and not only that the screen
        // reported success.
        assertNull(login("13800000001", "123456"));
        assertEquals("密码错误", lastToast());
        assertNotNull(login("13800000001", "abc789"));
    }

    @Test
    public void logOutFromMeTabReturnsToLogin() {
        MainActivity2 main = login("13800000001", "123456");
        main.findViewById(R.id.third).performClick();
        idle();
        // Searching the row's views by text ties the layout id customservice_layout to its log-out
        // label before the test taps it.
        java.util.ArrayList<android.view.View> rows = new java.util.ArrayList<>();
        main.findViewById(R.id.customservice_layout).findViewsWithText(rows, "退出登录", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, rows.size()); // the row says what it does
        main.findViewById(R.id.customservice_layout).performClick();
        // Nothing happens until the confirm dialog's positive button is tapped; that tap clears
        // the session and starts login.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_posi_btn).performClick();
        idle();
        Intent next = nextStarted(main);
        assertEquals(LoginActivity2.class.getName(), next.getComponent().getClassName());
        // With FLAG_ACTIVITY_CLEAR_TASK set, back from the login screen cannot return to the
        // finished main screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
        // A fresh splash screen, after its one-second delay, must go to login; a doctor still
        // stored would send it to the main screen instead.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(LoginActivity2.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void cancelledAccountCanNoLongerLogIn() {
        MainActivity2 main = login("13800000002", "123456");
        main.findViewById(R.id.third).performClick();
        idle();
        main.findViewById(R.id.rlRent).performClick();
        MoreActivity2 more = Robolectric.buildActivity(MoreActivity2.class, nextStarted(main)).setup().get();
        more.findViewById(R.id.rlSex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_posi_btn).performClick();
        // Confirming the cancel dialog must both finish the settings screen and start the
        // cancellation screen built below.
        assertTrue(more.isFinishing());
        LogoffActivity2 off = Robolectric.buildActivity(LogoffActivity2.class, nextStarted(more)).setup().get();
        assertEquals("13800000002", ((TextView) off.findViewById(R.id.etPhone)).getText().toString());
        String code = requestCode(server, off, "13800000002");
        // The wrong code is chosen so that it always differs from the real one: if the server sent
        // 000000 the test types 111111, otherwise it types 000000.
        type(off, R.id.etPassword, code.equals("000000") ? "111111" : "000000");
        assertEquals("请稍后再试", nextToast(() -> click(off, R.id.btnLogin)));
        type(off, R.id.etPassword, code);
        click(off, R.id.btnLogin);
        waitFor(off::isFinishing);
        assertEquals("注销成功", lastToast());
        assertEquals(LoginActivity2.class.getName(), nextStarted(off).getComponent().getClassName());
        // After cancellation, the old phone and password must be refused with the server's
        // account-missing message instead of a password error.
        assertNull(login("13800000002", "123456"));
        assertEquals("账号不存在", lastToast());
    }
}
