/*
 * These Robolectric tests drive the app's main screen against a simulated BLE device called
 * FakeDevice. A helper logs in a patient, binds the device and builds MainActivity, then waits
 * until the link is up and the start commands have been written. Tests hand framed bytes to the
 * device and check what comes back: the frames the app wrote, toasts, dialogs, the heart-rate and
 * battery views, painted wave lines, and files or uploads on the local server. State is shared
 * through static DevManager, User, UserMrg and FakeDevice members, so closeMain resets the fake
 * and releases the clock shadow after each test.
 */
package com.norvorix.ecg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.gson.JsonObject;
import com.inuker.bluetooth.library.FakeDevice;
import com.lzy.okgo.callback.StringCallback;
import com.norvorix.ecg.base.api.LoginApi;
import com.norvorix.ecg.base.ble.DataSave;
import com.norvorix.ecg.base.ble.DevManager;
import com.norvorix.ecg.base.view.EcgSurfaceView;
import com.norvorix.ecg.hr.SettingActivity;
import com.norvorix.ecg.report.model.User;
import com.norvorix.ecg.user.UserMrg;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipInputStream;

import androidx.fragment.app.DialogFragment;

import net.lucode.hackware.magicindicator.MagicIndicator;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

public class DeviceTest extends AppTestBase {
    /**
     * The fake device advertises this MAC and connectedMain binds it; the log file names below
     * show it with dots in place of colons.
     */
    static final String MAC = "C0:11:22:33:44:55";
    /**
     * Set by openConnected or by a test, and closed in closeMain.
     */
    ActivityController<MainActivity> main;

    /** A device frame as DevManager parses it: AA AA cmd len payload xor(cmd, len, payload). */
    static byte[] frame(int cmd, int... p) {
        // The frame is two header bytes, the command, the length, the payload and one checksum
        // byte, so it is five bytes longer than the payload.
        byte[] f = new byte[p.length + 5];
        f[0] = f[1] = (byte) 0xAA;
        f[2] = (byte) cmd;
        f[3] = (byte) p.length;
        // The checksum starts as command XOR length and then folds in each payload value. For
        // frame(0x30, 1) this gives AA AA 30 01 01 30, since 0x30 ^ 1 ^ 1 = 0x30.
        int x = cmd ^ p.length;
        for (int i = 0; i < p.length; i++) {
            f[4 + i] = (byte) p[i];
            x ^= p[i];
        }
        f[f.length - 1] = (byte) x;
        return f;
    }

    /** Wave frame 0x01: sequence byte, then two 12-bit samples (offset 2048) in each 3 bytes. */
    static byte[] wave(int seq, int n) {
        // Each pair of samples takes 3 bytes after the sequence byte, and an odd n drops its last
        // sample. wave(0, 60) has 1 + 30 * 3 = 91 payload bytes.
        int[] p = new int[1 + n / 2 * 3];
        p[0] = seq;
        for (int i = 0; i < n / 2; i++) {
            // The sample index runs on from frame to frame only while every frame uses the same n.
            // The value toggles between 2048 and 2448 every 10 indices, so wave(0, 60) holds 2048
            // for indices 0-9 and 2448 for indices 10-19.
            int a = ((seq * n + 2 * i) / 10 % 2) * 400 + 2048, b = ((seq * n + 2 * i + 1) / 10 % 2) * 400 + 2048;
            // Packing a=2448 (0x990) and b=2048 (0x800) gives the bytes 0x90, 0x98, 0x00: a's low
            // byte, then the two high nibbles, then b's low byte.
            p[1 + 3 * i] = a & 0xFF;
            p[2 + 3 * i] = (a >> 8) << 4 | b >> 8;
            p[3 + 3 * i] = b & 0xFF;
        }
        return frame(0x01, p);
    }

    /** Frames the app wrote (chunks that start a frame), by command. */
    static List<byte[]> sent(int cmd) {
        List<byte[]> out = new ArrayList<>();
        for (byte[] b : FakeDevice.written()) {
            // Only chunks that begin with the header and the command count. A frame split over
            // several writes is matched once, by its first chunk.
            if (b.length > 3 && b[0] == (byte) 0xAA && b[1] == (byte) 0xAA && (b[2] & 0xFF) == cmd) out.add(b);
        }
        return out;
    }

    /** The device answers the start commands: after 0x40 and the time (0x20), the app asks for the channels (0x30) until
     *  the device replies; then it sends the lead (0x70), user (0x60, 0x61) and asks for the Holter state (0x51). */
    static void deviceStarts() {
        // The 0x30 must come at or after the first 0x20, so a channel query written before the
        // time command does not end the wait.
        waitFor(() -> { List<byte[]> w = FakeDevice.written(); int t = indexOf(w, 0x20); return t >= 0 && indexOf(w.subList(t, w.size()), 0x30) >= 0; });
        FakeDevice.deliver(frame(0x30, 1));
        // The 0x51 Holter-state query is the last start command, so once it is seen the whole
        // start sequence has been written.
        waitFor(() -> !sent(0x51).isEmpty());
    }

    static int indexOf(List<byte[]> written, int cmd) {
        // Unlike sent, this checks only the command byte and not the AA AA header. It returns -1
        // when no write matches.
        for (int i = 0; i < written.size(); i++) if (written.get(i).length > 3 && (written.get(i)[2] & 0xFF) == cmd) return i;
        return -1;
    }

    static void run(long ms) {
        // Moves the paused main looper's clock on by ms and runs every task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The device hands frames to the app; returns once their events are delivered (a 0x52 ack comes last). */
    static void device(byte[]... frames) {
        // The flag is cleared first, so the wait below can only end once the 0x52 frame delivered
        // after the given frames has been handled.
        DevManager.getInstance().setTimeSetIsOk(false);
        for (byte[] f : frames) FakeDevice.deliver(f);
        FakeDevice.deliver(frame(0x52, 0));
        waitFor(() -> DevManager.getInstance().isTimeSetIsOk());
        // Runs the main-thread work that the handled frames posted, such as view updates and
        // toasts.
        idle();
    }

    MainActivity openConnected() {
        // Kept in the field so closeMain can tear it down.
        main = connectedMain();
        return main.get();
    }

    /** A logged-in patient with a bound device in range opens the main screen; it connects and starts the device. */
    static ActivityController<MainActivity> connectedMain() {
        // The user id and access id are set as statics and also saved. The access id's hex digits
        // come back as the bytes 0a 0b 0c 0d in the 0x60 frame and as the log file name prefix.
        User.userId = "10001";
        UserMrg.saveUserId();
        User.access_id = "0a0b0c0d";
        UserMrg.saveAccssId();
        UserMrg.bindWork(MAC);
        // The reset clears connection state and written history left by an earlier test before the
        // device is made visible.
        FakeDevice.reset();
        FakeDevice.present("ECG-01", MAC);
        grantAll();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Each poll moves the looper 1 s on, so scan and connect timers fire until the fake
        // reports a link.
        waitFor(() -> { run(1000); return FakeDevice.isConnected(); });
        deviceStarts();
        return main;
    }

    @After
    public void closeMain() {
        // main is null when a test never opened the screen. Turning the clock shadow off lets any
        // thread still waiting in sleep return.
        if (main != null) main.pause().stop().destroy();
        DeviceClock.on = false;
        FakeDevice.reset();
    }

    /** As on a device, SystemClock.sleep blocks a background thread until the clock (moved by the test) gets there. */
    @Implements(SystemClock.class)
    public static class DeviceClock extends ShadowPausedSystemClock {
        /**
         * Volatile because background threads read it in sleep while the test thread writes it.
         */
        static volatile boolean on = true;

        @Implementation
        protected static void sleep(long ms) {
            // The target is in the shadowed uptime, which moves only when the test idles the
            // looper. The loop therefore holds the calling thread, checking every 5 ms of real
            // time, until the test gets the clock there or turns the shadow off.
            long until = SystemClock.uptimeMillis() + ms;
            while (on && SystemClock.uptimeMillis() < until) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** The session a patient's SMS login leaves: the server's tokens, stored through UserMrg. */
    void smsLogin(String phone) throws Exception {
        // A one-element array, so the anonymous callback can hand its reply back to this method.
        final String[] reply = new String[1];
        StringCallback cb = new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                reply[0] = s;
            }
        };
        // Asks the server for an SMS code, which the server object then exposes to the test
        // through lastSmsCode.
        LoginApi.getCode(cb, phone);
        waitFor(() -> reply[0] != null);
        // Cleared so that the next wait ends on the login reply and not on the code reply.
        reply[0] = null;
        LoginApi.login(cb, server.lastSmsCode(phone), null, null, phone, "0", phone);
        waitFor(() -> reply[0] != null);
        // The tokens, access id and user id are read from the reply's resultData, set as statics
        // and then saved.
        JSONObject d = new JSONObject(reply[0]).getJSONObject("resultData");
        User.access_token = d.getString("access_token");
        User.refresh_token = d.getString("refresh_token");
        User.access_id = d.getString("access_id");
        User.userId = d.getJSONObject("userInfo").getString("userId");
        UserMrg.saveToken();
        UserMrg.saveAccssId();
        UserMrg.saveUserId();
    }

    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown or the latest one is closed. It expects the
        // dialog's layout to hold dialog_message.
        return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.dialog_message)).getText().toString() : null;
    }

    ECGMonitorFragment monitor() {
        // The first fragment in the activity's manager is taken as the monitor.
        return (ECGMonitorFragment) main.get().getSupportFragmentManager().getFragments().get(0);
    }

    TextView heartRate() {
        return monitor().getView().findViewById(R.id.tv_heart_rate);
    }

    static byte[][] heartRates(int n, int bpm) {
        byte[][] f = new byte[n][];
        // All n entries share one array, which is enough here because the frames are only
        // delivered and never changed.
        Arrays.fill(f, frame(0x0F, bpm, 0, 50)); // bpm (low, high byte), battery 50 %
        return f;
    }

    /** One frame of what the view's draw thread paints on its surface. */
    static ShadowLegacyCanvas paint(EcgSurfaceView v) throws Exception {
        // The frame is drawn onto a bitmap the size of the view. The private drawFrame is called
        // through reflection, so the test need not wait on the draw thread, and the shadow records
        // every line and text drawn.
        Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        Method draw = EcgSurfaceView.class.getDeclaredMethod("drawFrame", Canvas.class);
        draw.setAccessible(true);
        draw.invoke(v, c);
        return (ShadowLegacyCanvas) shadowOf(c);
    }

    /** The wave lines of a painted frame. */
    static List<ShadowCanvas.LinePaintHistoryEvent> waveLines(EcgSurfaceView v) throws Exception {
        ShadowLegacyCanvas sc = paint(v);
        List<ShadowCanvas.LinePaintHistoryEvent> lines = new ArrayList<>();
        for (int i = 0; i < sc.getLinePaintHistoryCount(); i++) {
            // The wave is told apart from grid and label lines by its paint colour.
            if (sc.getDrawnLine(i).paint.getColor() == Color.parseColor("#39E639")) lines.add(sc.getDrawnLine(i));
        }
        return lines;
    }

    /** Width (largest x) or height (y range) of the drawn lines. */
    static float extent(List<ShadowCanvas.LinePaintHistoryEvent> lines, boolean height) {
        // For width, min stays 0, so the result is the largest stopX. Because max starts at 0,
        // coordinates are taken as non-negative, and an empty list gives 0 - Float.MAX_VALUE.
        float min = Float.MAX_VALUE, max = 0;
        for (ShadowCanvas.LinePaintHistoryEvent l : lines) {
            min = Math.min(min, height ? Math.min(l.startY, l.stopY) : 0);
            max = Math.max(max, height ? Math.max(l.startY, l.stopY) : l.stopX);
        }
        return max - min;
    }

    @Test
    public void connectsSendsStartCommandsAndReconnectsAfterLoss() {
        openConnected();
        assertArrayEquals(frame(0x40, 2), sent(0x40).get(0));
        assertEquals(1, sent(0x20).size());
        assertArrayEquals(frame(0x70, 2, 2, 2, 2), sent(0x70).get(0));
        // The access id "0a0b0c0d" goes out as the bytes 0x0a to 0x0d followed by a 0, starting at
        // payload offset 0.
        assertArrayEquals(new byte[]{0x0a, 0x0b, 0x0c, 0x0d, 0}, Arrays.copyOfRange(sent(0x60).get(0), 4, 9)); // access id
        assertEquals(1, sent(0x61).size());
        assertTrue(ShadowToast.showedToast("设备已连接"));
        assertEquals("解绑设备", ((TextView) main.get().findViewById(R.id.tv_device_bind)).getText().toString());

        FakeDevice.dropConnection();
        idle();
        assertEquals("设备已断开连接", lastToast());
        assertEquals("设备未连接，是否重新连接？", dialogMessage());
        Dialog lost = ShadowDialog.getLatestDialog();
        // The dialog shown for the lost link is kept so the test can check that the later
        // not-found prompt replaced it.
        FakeDevice.absent(); // Bluetooth off and on again scans for the device, which is away: one prompt says so
        FakeDevice.setBluetoothOn(false);
        FakeDevice.setBluetoothOn(true);
        // 16 s on the clock lets the scan started by Bluetooth coming back finish without finding
        // the device.
        run(16000);
        assertEquals("未搜索到已绑定的设备，请确认设备已开机并在附近", dialogMessage());
        assertFalse(lost.isShowing());
        FakeDevice.present("ECG-01", MAC);
        // Clearing the writes means deviceStarts only sees the new connection's start commands.
        FakeDevice.clearWritten();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_posi_btn).performClick();
        waitFor(() -> { run(1000); return FakeDevice.isConnected(); });
        deviceStarts();
    }

    @Test
    public void liveEcgDrawsWaveShowsHeartRateBatteryAndLeadChoice() throws Exception {
        openConnected();
        View root = monitor().getView();
        EcgSurfaceView ecg = root.findViewById(R.id.ecg_view);
        device(wave(0, 60), wave(1, 60), wave(2, 60));
        List<ShadowCanvas.LinePaintHistoryEvent> lines = waveLines(ecg);
        assertTrue(lines.size() > 100);
        float h10 = extent(lines, true), w25 = extent(lines, false);
        // the 400-unit (2 mV) square wave keeps its height once the baseline filter's 52-sample window is full
        float dx = lines.get(0).stopX - lines.get(0).startX;
        List<ShadowCanvas.LinePaintHistoryEvent> steady = new ArrayList<>();
        // dx is the x step of one line segment. Lines that start past 51.5 steps lie beyond the
        // filter's 52-sample window.
        for (ShadowCanvas.LinePaintHistoryEvent l : lines) if (l.startX > 51.5f * dx) steady.add(l);
        // 2 mV at the default scale should be 20 mm high, that is 20 * xdpi / 25.4 px, which is
        // about 126 px at 160 dpi, within 1 px.
        assertEquals(20 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().xdpi / 25.4f, extent(steady, true), 1f);

        ((Spinner) root.findViewById(R.id.sp_yaxis)).setSelection(3); // 20 mm/mV
        run(100);
        assertEquals(2 * h10, extent(waveLines(ecg), true), 2f);
        ((Spinner) root.findViewById(R.id.sp_speed)).setSelection(2); // 50 mm/s: the sweep starts over
        run(100);
        // After the speed change no wave lines remain until new frames arrive.
        assertTrue(waveLines(ecg).isEmpty());
        device(wave(3, 60), wave(4, 60), wave(5, 60));
        // The same amount of data at twice the speed should span twice the width, within 3 px.
        assertEquals(2 * w25, extent(waveLines(ecg), false), 3f);

        device(heartRates(11, 72));
        assertEquals("72", heartRate().getText().toString());
        assertEquals(Color.WHITE, heartRate().getCurrentTextColor());
        int full = RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.battery_width);
        // The bar width is 80 % of the full dimension, then scaled by the battery percentage in
        // integer steps. With full=100 this gives 80 * 50 / 100 = 40.
        assertEquals((int) (full * 0.8f) * 50 / 100, root.findViewById(R.id.v_batty_remain).getLayoutParams().width);
        // A 0xFF frame with payload 1 shows the charge icon and hides the battery bar.
        device(frame(0xFF, 1));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ivCharge).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_batty).getVisibility());

        // Cleared so that sent(0x70) returns the frame written by the lead change.
        FakeDevice.clearWritten();
        ((Spinner) root.findViewById(R.id.sp_select)).setSelection(0);
        run(100);
        // Lead selection 0 writes 1 in all four lead bytes, and "I" becomes the first text
        // painted.
        assertArrayEquals(frame(0x70, 1, 1, 1, 1), sent(0x70).get(0));
        assertEquals("I", paint(ecg).getDrawnTextEvent(0).text);
    }

    @Test
    public void heartRateFollowsASustainedRise() {
        openConnected();
        // Ten frames at 70 come first, so the following eleven frames at 120 must move the shown
        // rate up from there.
        device(heartRates(10, 70));
        device(heartRates(11, 120));
        assertEquals("120", heartRate().getText().toString());
        assertEquals(Color.RED, heartRate().getCurrentTextColor());
    }

    @Test
    public void unbindFromDrawerForgetsDeviceAndDisconnects() {
        MainActivity a = openConnected();
        a.findViewById(R.id.ll_unbind).performClick();
        assertEquals("确定要解绑设备吗？", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_posi_btn).performClick();
        idle();
        assertTrue(ShadowToast.showedToast("解绑成功"));
        assertFalse(DevManager.getInstance().isBindMac(a));
        assertFalse(FakeDevice.isConnected());
        assertEquals("绑定设备", ((TextView) a.findViewById(R.id.tv_device_bind)).getText().toString());
    }

    static void pick(SettingActivity s, int row, int position) {
        // Opens the wheel sheet for the given row, found by its BottomDialog tag, then selects the
        // position and confirms.
        s.findViewById(row).performClick();
        idle();
        DialogFragment sheet = (DialogFragment) s.getSupportFragmentManager().findFragmentByTag("BottomDialog");
        ((WheelPicker) sheet.getView().findViewById(R.id.wheel_time_picker_hour)).setSelectedItemPosition(position);
        sheet.getView().findViewById(R.id.btnOk).performClick();
        idle();
    }

    @Test
    public void alarmSettingsSetTheHeartRateColourLimits() {
        MainActivity a = openConnected();
        a.findViewById(R.id.ll_warn).performClick();
        // The started intent is only checked here; the settings screen is then built fresh without
        // it.
        assertEquals(SettingActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        pick(s, R.id.rl1, 30);
        pick(s, R.id.rl2, 5);
        // Row positions 30 and 5 are expected to yield an upper limit of 130.
        assertEquals("130", ((TextView) s.findViewById(R.id.et_up)).getText().toString());
        s.findViewById(R.id.bt_save).performClick();
        assertEquals("保存成功", lastToast());
        assertTrue(s.isFinishing());

        // With the saved limits, 120 and 50 stay white and only 135 turns red.
        device(heartRates(11, 120));
        assertEquals("120", heartRate().getText().toString());
        assertEquals(Color.WHITE, heartRate().getCurrentTextColor()); // red under the default 100
        device(heartRates(7, 50));
        assertEquals("50", heartRate().getText().toString());
        assertEquals(Color.WHITE, heartRate().getCurrentTextColor()); // yellow under the default 60
        device(heartRates(11, 135));
        assertEquals(Color.RED, heartRate().getCurrentTextColor());

        a.findViewById(R.id.ll_warn).performClick(); // alarm off: a rate shows in the normal colour
        // This time the screen is built from the intent the main screen started.
        s = Robolectric.buildActivity(SettingActivity.class, nextStarted(a)).setup().get();
        s.findViewById(R.id.switch1).performClick();
        s.findViewById(R.id.bt_save).performClick();
        device(heartRates(7, 50));
        assertEquals("50", heartRate().getText().toString());
        assertEquals(Color.WHITE, heartRate().getCurrentTextColor());
    }

    @Test
    public void leadOffTabShowsTheStateReportedBeforeItOpened() {
        MainActivity a = openConnected();
        // The lead-off state arrives before the tab is opened. Clicking the second item of the
        // indicator's first row opens that tab, which must show 0x05, 0x00 as "0005".
        device(frame(0x0E, 0x05, 0x00));
        ((ViewGroup) ((MagicIndicator) a.findViewById(R.id.magic_indicator)).getNavigator().getChildAt(0)).getChildAt(1).performClick();
        idle();
        assertEquals(a.getString(R.string.dev_lead_off, "0005"), text(a, R.id.tvLeadOffStatus));
    }

    @Test
    public void sosKeyShowsAlarmDialogAndNotification() {
        openConnected();
        // An empty-payload 0x1F frame is AA AA 1F 00 1F.
        device(frame(0x1F));
        assertEquals("收到设备一键报警，请及时查看！", dialogMessage());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The alarm notification is posted under id 102, and tapping it opens MainActivity.
        Notification n = shadowOf(nm).getNotification(102);
        assertNotNull(n);
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        main.pause().stop().destroy(); // the main screen is closed and opened again: its alert shows on the new one
        main = connectedMain();
        device(frame(0x1F));
        assertEquals("收到设备一键报警，请及时查看！", dialogMessage());
        // The dialog's base context must be the new activity, not the one that was destroyed.
        assertSame(main.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    /** Bluetooth off and on: the app connects again; returns once the new connection's setup asks for the channels.
     *  The clock moves in short steps, so a setup that pauses on it is held up no longer than the reconnect takes. */
    static void reconnect() {
        FakeDevice.setBluetoothOn(false);
        FakeDevice.setBluetoothOn(true);
        // Cleared after the toggle, so the wait below sees only the new connection's writes.
        FakeDevice.clearWritten();
        // The looper is moved in 100 ms steps, so a setup thread held by DeviceClock.sleep is
        // released in small increments.
        waitFor(() -> { run(100); return FakeDevice.isConnected(); });
        waitFor(() -> { List<byte[]> w = FakeDevice.written(); int t = indexOf(w, 0x20); return t >= 0 && indexOf(w.subList(t, w.size()), 0x30) >= 0; });
    }

    @Test
    @Config(shadows = DeviceClock.class)
    public void aQuickReconnectGetsItsOwnStartCommands() throws Exception {
        // The first connect runs with no pauses. Pausing is turned on only for the reconnects, so
        // a setup can be caught partway through.
        DeviceClock.on = false;
        openConnected();
        DeviceClock.on = true;
        reconnect();
        FakeDevice.deliver(frame(0x30, 1));
        waitFor(() -> sent(0x30).size() > 1); // its setup is under way, pausing between commands
        reconnect(); // the link drops and comes back meanwhile
        // Turning pausing off lets the setup still running finish its commands, which ends in a
        // 0x51.
        DeviceClock.on = false; // the earlier setup goes on to its end, then stops its timer
        waitFor(() -> !sent(0x51).isEmpty());
        // Real time lets the background threads settle before the writes are cleared.
        Thread.sleep(1000);
        FakeDevice.clearWritten();
        FakeDevice.deliver(frame(0x30, 1)); // the device answers the new connection: its setup goes on
        waitFor(() -> !sent(0x51).isEmpty());
    }

    @Test
    @Config(shadows = DeviceClock.class)
    public void storedRecordingAndLogUploadWhenMonitorOpens() throws Exception {
        // Pausing stays on, so the gap between the two uploads advances only with the test's
        // clock.
        DeviceClock.on = true;
        smsLogin("13800000009");
        File dir = new File(DataSave.getRootPath(RuntimeEnvironment.getApplication()));
        dir.mkdirs();
        File zip = new File(dir, "20240101120000.zip");
        Files.write(zip.toPath(), "ecg".getBytes());
        // The log name holds the access id and the MAC with dots, in fields separated by "{".
        File log = new File(dir, User.access_id + "{C0.11.22.33.44.55{V1.0{1.0{Pixel{14{2024010112.log");
        Files.write(log.toPath(), "log".getBytes());
        grantAll();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until one of the two files is gone, then moves the clock on so the second one is
        // processed.
        waitFor(() -> !zip.exists() || !log.exists());
        run(30000); // one file, then 30 s, then the next
        waitFor(() -> !zip.exists() && !log.exists());
    }

    @Test
    public void streamedWaveIsRecordedUploadedAndLogged() throws Exception {
        smsLogin("13800000009");
        openConnected();
        // 90 frames of 168 samples each give 84 samples a channel per frame, 7560 in all.
        byte[][] frames = new byte[90][]; // 84 samples a channel each: 7560 in all
        for (int i = 0; i < frames.length; i++) frames[i] = wave(i, 168);
        device(frames);
        // Waits until the server has answered the app's requests, so the upload record is present.
        awaitReplies();
        JsonObject rec = server.uploads().get(0);
        assertEquals("upload", rec.get("kind").getAsString());
        // The recorded upload is fetched back from the local server as a zip.
        ZipInputStream zip = new ZipInputStream(new URL("http://127.0.0.1:" + server.port() + rec.get("url").getAsString()).openStream());
        zip.getNextEntry();
        String[] text = new String(zip.readAllBytes()).split("\r\n");
        assertTrue(text[0], text[0].contains("[1|holter|250|2]"));
        // The 2048 offset is gone, so the square wave starts as 0s followed by 400s.
        assertTrue(text[1].startsWith("0,0,0,0,0,400,400,400,400,400,0,")); // each group's first sample
        // The line holds twice uploadCount values.
        assertEquals(2 * DataSave.uploadCount, text[1].split(",").length);
        // the uploaded recording is gone; the device log, named with the version the device gave, stays for its upload
        File dir = new File(DataSave.getRootPath(RuntimeEnvironment.getApplication()));
        waitFor(() -> dir.list().length == 1 && dir.list()[0].startsWith("0a0b0c0d{C0.11.22.33.44.55{" + FakeDevice.VERSION + "{"));
    }
}
