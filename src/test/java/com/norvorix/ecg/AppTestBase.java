package com.norvorix.ecg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvorix.ecg.base.ble.DevManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Runs each test against a fresh stand-in server that the app is pointed at through ecg.server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // as at a fresh start: screens an earlier test left open hear no events, and no scan it began holds the device
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        DevManager.getInstance().setLocked(false);
        server = StandInServer.start(0, "stubs/server/seed.json");
        System.setProperty("ecg.server", "http://127.0.0.1:" + server.port());
        // Robolectric installs no manifest providers; Picasso's provider sets up its singleton on a device
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
                "com.norvorix.ecg.com.squareup.picasso");
    }

    /** The stand-in server's seed, for a test that serves its own; the file lists are left out. */
    protected static JsonObject seed() throws Exception {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8")).getAsJsonObject();
        seed.remove("files");
        seed.remove("reportFiles");
        return seed;
    }

    /** Starts the stand-in server again on this seed and points the app at it. */
    protected void serve(JsonObject seed) throws Exception {
        File file = File.createTempFile("seed", ".json");
        Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
        server.stop();
        server = StandInServer.start(0, file.getPath());
        System.setProperty("ecg.server", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        // replies still on their way, and windows still drawing, would reach the next test's main looper before its app exists
        awaitReplies();
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) windows.removeView(windows.getRootView(name), true);
        System.clearProperty("ecg.server");
        server.stop();
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits until every request sent so far, and any its reply sends on, has been answered and handled. */
    protected static void awaitReplies() {
        okhttp3.Dispatcher calls = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
        waitFor(() -> {
            boolean busy = calls.runningCallsCount() + calls.queuedCallsCount() > 0;
            idle();
            return !busy && calls.runningCallsCount() + calls.queuedCallsCount() == 0;
        });
    }

    protected static void type(Activity a, int id, String text) {
        ((android.widget.EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** Builds the screen that was started, checking it is the expected one. */
    protected static <T extends Activity> T open(Class<T> cls, Intent started) {
        org.junit.Assert.assertEquals(cls.getName(), started.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(cls, started).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    protected static void grantAll() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Scrolls the list to its end and drags up on it, as the finger does it; waits until that load-more has its reply. */
    protected static void loadMore(android.widget.ListView list, com.scwang.smartrefresh.layout.SmartRefreshLayout refresh) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        long t = android.os.SystemClock.uptimeMillis();
        int x = refresh.getWidth() / 2;
        for (int[] e : new int[][]{{0, 400}, {2, 300}, {2, 100}, {1, 100}}) {
            refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, e[0], x, e[1], 0));
        }
        org.junit.Assert.assertTrue(refresh.isLoading()); // pulled up: the next page asked
        waitFor(() -> !refresh.isLoading());
    }
}
