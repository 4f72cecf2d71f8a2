package com.norvorix.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norvorix.ecg.doctor.LoginActivity2;
import com.norvorix.ecg.doctor.MainActivity2;
import com.norvorix.ecg.report.model.User;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Doctor log in from the app's start: SplashActivity -> LoginActivity2 -> GET /doctor/login -> MainActivity2. */
public class DoctorLoginTest extends AppTestBase {

    static LoginActivity2 openLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return Robolectric.buildActivity(LoginActivity2.class, nextStarted(splash)).setup().get();
    }

    /** Types the fields, sets the agreement box and taps login (the button drops taps within 1 s). */
    static void tryLogin(LoginActivity2 login, String account, String password, boolean agree) {
        ((EditText) login.findViewById(R.id.etPhone)).setText(account);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        if (((CheckBox) login.findViewById(R.id.xy)).isChecked() != agree) {
            login.findViewById(R.id.llche).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Real log in of a seeded doctor (password 123456); returns the main screen it opens. */
    static MainActivity2 logIn(String account) {
        grantAll();
        LoginActivity2 login = openLogin();
        tryLogin(login, account, "123456", true);
        waitFor(login::isFinishing);
        return Robolectric.buildActivity(MainActivity2.class, nextStarted(login)).setup().get();
    }

    @Test
    public void logInStoresDoctorAndOpensMainScreen() {
        User.userBean = null;
        logIn("13800000001");
        assertEquals("王医生", User.userBean.name); // MainActivity2 loads the stored doctor
        // the stored doctor makes the next start skip the login screen
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(again);
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        LoginActivity2 login = openLogin();
        tryLogin(login, "13800000001", "654321", true);
        waitFor(() -> "密码错误".equals(lastToast()));
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        assertFalse(login.isFinishing());
        assertNull(nextStarted(login));
    }

    /** Each bad input stops with its toast; no request is sent (sending disables the button). */
    @Test
    public void badInputStopsBeforeAnyRequest() {
        LoginActivity2 login = openLogin();
        String[][] cases = {
                {"", "123456", "1", "请输入账号"},
                {"13800000001", "123456", "0", "请先阅读并同意用户协议与隐私政策"},
                {"13800000001", "12345", "1", "密码须在6到20位之间，只能是字母和数字"},
        };
        for (String[] c : cases) {
            tryLogin(login, c[0], c[1], c[2].equals("1"));
            assertEquals(c[3], lastToast());
            assertTrue(c[3], login.findViewById(R.id.btnLogin).isEnabled());
        }
        // an empty password leaves the button disabled; a tap that still arrives toasts
        tryLogin(login, "13800000001", "", true);
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        assertEquals("请输入密码", lastToast());
        assertNull(nextStarted(login));
    }
}
