/*
 * Robolectric tests of where the splash screen sends the user, run under MyApplication. With no
 * stored doctor it opens the login screen only after main-looper time passes, and it opens nothing
 * if the user leaves first. With a stored doctor and granted permissions it opens the main screen
 * at once; with a permission denied it closes with a toast. Each test builds SplashActivity, then
 * checks the next started intent and whether the splash is finishing.
 */
package com.norvorix.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.norvorix.ecg.doctor.DocLogoBean;
import com.norvorix.ecg.doctor.LoginActivity2;
import com.norvorix.ecg.doctor.MainActivity2;
import com.norvorix.ecg.user.UserMrg;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void withoutDoctorOpensLoginAfterDelay() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing is started right after setup, so the login switch waits for main-looper time.
        assertNull(nextStarted(splash));
        // Advancing the paused main looper by 1000 ms runs the delayed switch, so the delay is at
        // most 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = nextStarted(splash);
        assertEquals(LoginActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // back within the delay: the splash is gone, and no login opens after it
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back is pressed and the activity is torn down before any looper time passes.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After the same 1000 ms the delayed start must not fire for a splash that was left.
        assertNull(nextStarted(left.get()));
    }

    /**
     * Only the uid is set, and the record is saved through UserMrg. It must be stored before the
     * activity is built, because setup runs onCreate.
     */
    private static void storeDoctor() {
        DocLogoBean.ResultDataBean doctor = new DocLogoBean.ResultDataBean();
        doctor.uid = "9001";
        UserMrg.saveUserBean(doctor);
    }

    @Test
    public void storedDoctorWithPermissionsOpensMainScreen() {
        storeDoctor();
        // Permissions are granted before building, so no permission request is started.
        grantAll();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main screen is started without advancing the clock, unlike the login path.
        assertEquals(MainActivity2.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionsCloseWithToast() {
        storeDoctor();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Without grantAll, the first thing started is the system permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(splash).getAction());
        // Two grant results with one denied (-1) are enough to close the splash without opening
        // anything.
        splash.onRequestPermissionsResult(0, new String[0], new int[]{0, -1});
        assertEquals("权限被拒绝", lastToast());
        assertNull(nextStarted(splash));
        assertTrue(splash.isFinishing());
    }
}
