/*
 * Drives the patient's start screens (LoginActivity, RegisterActivityEN and UpLoadInfoActivity)
 * under Robolectric against the test server, and checks which screen each flow starts next and
 * what it leaves in ACache, User and UserMrg. smsLogin is the shared path: PatientMainTest and the
 * profile test here call it to reach the screen that follows login, so it must leave no running
 * countdown behind. Each test here that reaches a successful login calls grantAll first. The
 * profile test chains three steps, smsLogin, UpLoadInfoActivity and a second smsLogin of the same
 * phone, to show that the server kept the profile.
 */
package com.norvorix.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calnovo.baselibrary.util.ACache;
import com.norvorix.ecg.bind.CustomCaptureActivity1;
import com.norvorix.ecg.report.model.User;
import com.norvorix.ecg.user.LoginActivity;
import com.norvorix.ecg.user.RegisterActivityEN;
import com.norvorix.ecg.user.UpLoadInfoActivity;
import com.norvorix.ecg.user.UserMrg;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** The patient app's start: SMS login, e-mail sign-up and the first profile (Chinese UI, as the SMS login is). */
@Config(qualifiers = "zh-rCN")
public class PatientLoginTest extends AppTestBase {

    /** Gets a code for the phone, types it, ticks the agreement and logs in; returns the next screen. */
    static Intent smsLogin(server.StandInServer server, String phone) throws ReflectiveOperationException {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are live before the test types into them.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.etPhone, phone);
        TextView send = a.findViewById(R.id.tvYzm);
        send.performClick();
        // Waits for the code request to come back: only then does the label start with the ss140
        // text, and the button stays disabled while the countdown runs.
        waitFor(() -> send.getText().toString().startsWith(a.getString(R.string.ss140)));
        assertFalse(send.isEnabled());
        assertEquals(a.getString(R.string.ss201), lastToast());
        // The code is read from the server's record for this phone, so the test never depends on a
        // fixed code.
        type(a, R.id.etPassword, server.lastSmsCode(phone));
        // The agreement row llche must be ticked before login; the missing-input test shows that
        // without it the login is refused with ss188.
        a.findViewById(R.id.llche).performClick();
        a.findViewById(R.id.btnLogin).performClick();
        // isFinishing turns true once the login reply has been handled and the screen has closed
        // itself.
        waitFor(a::isFinishing);
        // ends the screen's 60 s countdown thread, which would otherwise post its ticks into later tests
        java.lang.reflect.Field ticks = LoginActivity.class.getDeclaredField("VERIFY_NUMBER");
        ticks.setAccessible(true);
        ticks.setInt(a, 0);
        // The intent the finished LoginActivity started; callers check its class or build their
        // next activity from it.
        return nextStarted(a);
    }

    @Test
    public void smsLoginStoresTokensAndOpensProfileOrMainScreen() throws Exception {
        grantAll();
        Intent next = smsLogin(server, "13900000099");
        // The test expects a phone with no profile on the server to be sent to UpLoadInfoActivity
        // for a first profile.
        assertEquals(UpLoadInfoActivity.class.getName(), next.getComponent().getClassName());
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        // Each of the three tokens must be stored as a non-empty string.
        for (String key : new String[]{"access_token", "refresh_token", "access_id"}) {
            assertTrue(cache.getAsString(key).length() > 0);
        }
        // The static User.access_token holds the same token as the cache, so code that reads
        // either one sees the same value.
        assertEquals(User.access_token, cache.getAsString("access_token"));
        // After one login the saved-phone list holds exactly that number.
        assertEquals(Arrays.asList("13900000099"), UserMrg.getPhoneS());

        // A second login in the same test, with a phone the server has a profile for, goes
        // straight to MainActivity and loads that patient's nickname into User.
        next = smsLogin(server, "13900000001");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("张三", User.nickname);
    }

    @Test
    public void loginStopsOnMissingInputUntickedAgreementOrWrongCode() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View login = a.findViewById(R.id.btnLogin);
        // Login stays disabled while the code field is empty; typing a code enables it even though
        // no phone has been entered.
        assertFalse(login.isEnabled());
        type(a, R.id.etPassword, "123456");
        assertTrue(login.isEnabled());
        login.performClick();
        // Each refusal is checked through its toast: ss196 with no phone, ss188 with the agreement
        // unticked, then the server's own message for a wrong code.
        assertEquals(a.getString(R.string.ss196), lastToast());
        type(a, R.id.etPhone, "13900000001");
        // Each repeat click on btnLogin comes one simulated second after the one before.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        login.performClick();
        assertEquals(a.getString(R.string.ss188), lastToast());
        a.findViewById(R.id.llche).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        login.performClick();
        // While the request with the made-up code 123456 is in flight the button is disabled, and
        // it is enabled again when the refusal arrives.
        assertFalse(login.isEnabled());
        waitFor(login::isEnabled);
        assertEquals("登录用户名或密码有误", lastToast());
        // None of the three refusals started a next screen.
        assertNull(nextStarted(a));
    }

    @Test
    public void savedPhonesPopupFillsTheFieldAndDeletesRows() throws Exception {
        // Two saved phones; the field opens showing the one added last.
        UserMrg.addPhone("13900000002");
        UserMrg.addPhone("13900000003");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = a.findViewById(R.id.etPhone);
        assertEquals("13900000003", phone.getText().toString());
        phone.performClick();
        // The popup is a private field of LoginActivity, so the test uses reflection to reach its
        // ListView.
        java.lang.reflect.Field f = LoginActivity.class.getDeclaredField("listPopupWindow");
        f.setAccessible(true);
        ListPopupWindow popup = (ListPopupWindow) f.get(a);
        ListView list = popup.getListView();
        // Row 0 holds the phone added first; picking it fills the field and closes the popup.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("13900000002", phone.getText().toString());
        assertFalse(popup.isShowing());

        phone.performClick();
        list = popup.getListView();
        // The row's delete icon removes that phone from UserMrg and from the adapter, which leaves
        // a single row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ivDelete).performClick();
        assertEquals(Arrays.asList("13900000003"), UserMrg.getPhoneS());
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("13900000003", phone.getText().toString());
    }

    /**
     * Fills the email, the password and its repeat, then taps btnLogin, which is this screen's
     * register button.
     */
    private static void signUp(RegisterActivityEN a, String email, String pass, String again) {
        type(a, R.id.etPhone, email);
        type(a, R.id.etPassword, pass);
        type(a, R.id.etcfPassword, again);
        // Advancing the clock one second keeps repeated signUp calls on the same screen a second
        // apart.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void emailSignUpShowsItsToastAndClosesAndATakenEmailIsRefused() {
        RegisterActivityEN a = Robolectric.buildActivity(RegisterActivityEN.class).setup().get();
        signUp(a, "ann@example.com", "secret12", "secret12");
        // A successful sign-up closes the screen and shows ss216.
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.ss216), lastToast());

        RegisterActivityEN b = Robolectric.buildActivity(RegisterActivityEN.class).setup().get();
        // The same email is used again on a new screen: the server refuses it, the button is
        // enabled again once the reply is in, and the screen stays open.
        signUp(b, "ann@example.com", "other123", "other123");
        waitFor(() -> b.findViewById(R.id.btnLogin).isEnabled());
        assertEquals("邮箱已注册", lastToast());
        assertFalse(b.isFinishing());
    }

    @Test
    public void signUpStopsOnBadEmailOrMismatchedPasswords() {
        RegisterActivityEN a = Robolectric.buildActivity(RegisterActivityEN.class).setup().get();
        // Both refusals are checked straight after the click, with no wait: an address without @
        // gives ss214, and unequal passwords give ss215.
        signUp(a, "ann.example.com", "secret12", "secret12");
        assertEquals(a.getString(R.string.ss214), lastToast());
        signUp(a, "ann@example.com", "secret12", "secret13");
        assertEquals(a.getString(R.string.ss215), lastToast());
        assertTrue(a.findViewById(R.id.btnLogin).isEnabled());
        assertFalse(a.isFinishing());
    }

    /** Opens a profile row's bottom sheet and confirms its preset choice. */
    private static void pick(UpLoadInfoActivity a, int row) {
        // idle follows each click, so the sheet has been added before it is looked up and has been
        // dismissed before the next row is picked.
        a.findViewById(row).performClick();
        idle();
        DialogFragment sheet = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("BottomDialog");
        // btnOk confirms the sheet's preset value unchanged; from these presets the test expects a
        // 1992 birth date, 170CM and 65KG.
        sheet.getDialog().findViewById(R.id.btnOk).performClick();
        idle();
    }

    @Test
    public void firstProfileIsSavedThenTheScanOpens() throws Exception {
        grantAll();
        Intent next = smsLogin(server, "13900000088");
        // The screen is built from the very intent the login started, so it receives whatever
        // extras the login passed along.
        UpLoadInfoActivity a = Robolectric.buildActivity(UpLoadInfoActivity.class, next).setup().get();
        type(a, R.id.etName, "王五");
        pick(a, R.id.rlAge);
        pick(a, R.id.rlSex);
        pick(a, R.id.rlzz);
        pick(a, R.id.rltz);
        // Only the year of the preset date is fixed; the month and the day must each match two
        // digits.
        assertTrue(((TextView) a.findViewById(R.id.tvValueAge)).getText().toString().matches("1992-\\d\\d-\\d\\d"));
        assertEquals("170CM", ((TextView) a.findViewById(R.id.tvValuezz)).getText().toString());
        assertEquals("65KG", ((TextView) a.findViewById(R.id.tvValuetz)).getText().toString());
        a.findViewById(R.id.btnNext).performClick();
        waitFor(a::isFinishing);
        // the scan on top of the patient's main screen (latest start first)
        assertEquals(CustomCaptureActivity1.class.getName(), nextStarted(a).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // The sex picked in the sheet is stored in ACache under the key sex.
        assertEquals("男", ACache.get(a).getAsString("sex"));
        // the server kept the profile: the next login of this patient is a known one
        assertEquals(MainActivity.class.getName(), smsLogin(server, "13900000088").getComponent().getClassName());
    }
}
