/*
 * These tests cover the Wi-Fi setup flow, started from the main screen's drawer, over the fake BLE
 * link, using DeviceTest's frame and wait helpers. A 0xB0 query starts the flow; the device's
 * reply opens the tip, select, validate and finish screens in turn. Each screen is built from the
 * intent the previous one started and kept for teardown. The network name and password go out as
 * 0xB1 and 0xB2 frames, and the device answers 0xB3 with a code, shown as a toast on failure.
 */
package com.norvorix.ecg;

import static com.norvorix.ecg.DeviceTest.device;
import static com.norvorix.ecg.DeviceTest.frame;
import static com.norvorix.ecg.DeviceTest.run;
import static com.norvorix.ecg.DeviceTest.sent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.inuker.bluetooth.library.FakeDevice;
import com.norvorix.ecg.wifi.WifiOverActivity;
import com.norvorix.ecg.wifi.WifiSelectActivity;
import com.norvorix.ecg.wifi.WifiTipActivity;
import com.norvorix.ecg.wifi.WifiValidateActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The drawer's Wi-Fi row is offered in Chinese only. */
@Config(qualifiers = "zh")
public class DeviceWifiTest extends AppTestBase {
    ActivityController<MainActivity> main;
    /**
     * Every screen built through next or directly is destroyed in closeScreens, before the main
     * screen.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        FakeDevice.reset();
    }

    /** The screen the last one started, built from its intent. */
    <T extends Activity> T next(Activity from, Class<T> screen) {
        // The started intent must name the expected class. The screen is then built from that
        // intent, so its extras reach it.
        Intent i = nextStarted(from);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, i).setup();
        screens.add(c);
        return c.get();
    }

    static int[] bytes(String s) {
        // Each char becomes its code, so "Hi" gives {72, 105}; frame keeps only the low byte of
        // each.
        int[] p = new int[s.length()];
        for (int i = 0; i < p.length; i++) p[i] = s.charAt(i);
        return p;
    }

    /**
     * etPhone serves as the network-name field here and etPassword as the password field. The
     * click sends them.
     */
    static void enter(WifiValidateActivity v, String ssid, String pass) {
        ((EditText) v.findViewById(R.id.etPhone)).setText(ssid);
        ((EditText) v.findViewById(R.id.etPassword)).setText(pass);
        v.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void wifiSetupFromDrawerSendsNetworkToDevice() {
        main = DeviceTest.connectedMain();
        // One 2.4 GHz network at 2437 MHz and one 5 GHz network at 5180 MHz; only the first is
        // expected in the list.
        ScanResult home = new ScanResult(), fast = new ScanResult();
        home.SSID = "HomeNet";
        home.frequency = 2437;
        fast.SSID = "Fast5G";
        fast.frequency = 5180;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(home, fast));

        assertEquals(View.VISIBLE, main.get().findViewById(R.id.ll_wifi).getVisibility());
        main.get().findViewById(R.id.ll_wifi).performClick();
        assertArrayEquals(frame(0xB0), sent(0xB0).get(0));
        // A 0x01 reply to the query leads to the tip screen.
        device(frame(0xB0, 0x01)); // not on Wi-Fi
        WifiTipActivity tip = next(main.get(), WifiTipActivity.class);
        tip.findViewById(R.id.btnLogin).performClick();
        WifiSelectActivity select = next(tip, WifiSelectActivity.class);
        ListView list = select.findViewById(R.id.lvWifi);
        assertEquals(1, list.getCount());
        assertEquals("HomeNet", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        WifiValidateActivity validate = next(select, WifiValidateActivity.class);

        enter(validate, "HomeNet", "secret123");
        // B3 is waited for as the last frame, and the B1 and B2 frames must already have been
        // written by then.
        waitFor(() -> !sent(0xB3).isEmpty());
        assertArrayEquals(frame(0xB1, bytes("HomeNet")), sent(0xB1).get(0));
        assertArrayEquals(frame(0xB2, bytes("secret123")), sent(0xB2).get(0));
        // Reply code 0xA0 closes the validate screen and opens the finish screen.
        device(frame(0xB3, 0xA0));
        assertTrue(validate.isFinishing());
        WifiOverActivity over = next(validate, WifiOverActivity.class);
        device(frame(0xB5, bytes("HomeNet")));
        assertEquals("WiFi名称：HomeNet", ((TextView) over.findViewById(R.id.tvWifiName)).getText().toString());
        over.findViewById(R.id.btnWifiUnconn).performClick();
        assertArrayEquals(frame(0xB4), sent(0xB4).get(0));
        device(frame(0xB4, 0xA0));
        assertEquals("设备已断开WiFi", lastToast());
        assertTrue(over.isFinishing());
    }

    @Test
    public void wifiRepliesErrorsAndTimeoutsShowTheirMessages() {
        main = DeviceTest.connectedMain();
        MainActivity a = main.get();
        // Each of three clicks times out after 6 s. A fourth click then fails at once and writes
        // no further 0xB0, so the count stays 3.
        for (int i = 0; i < 3; i++) { // the drawer's query times out after 6 s
            a.findViewById(R.id.ll_wifi).performClick();
            run(6000);
            assertEquals("WiFi设置超时，请重试", lastToast());
        }
        a.findViewById(R.id.ll_wifi).performClick();
        assertEquals("查询WiFi状态失败，请稍后重试", lastToast());
        assertEquals(3, sent(0xB0).size());

        int[] codes = {0xA6, 0xA5, 0x01};
        String[] shown = {"连接失败，请输入正确的WiFi名称", "连接失败，请输入正确的WiFi密码", "连接失败，请检查设备后重试"};
        // one screen: each retry, seconds after the last failure, shows the device's new answer
        ActivityController<WifiValidateActivity> v = Robolectric.buildActivity(WifiValidateActivity.class).setup();
        screens.add(v);
        for (int i = 0; i < 3; i++) {
            // A password shorter than 8 characters is refused with a toast.
            enter(v.get(), "HomeNet", "short");
            assertEquals("WiFi密码不能少于8位", lastToast());
            run(1000);
            enter(v.get(), "HomeNet", "secret123");
            // Each attempt writes one more 0xB3, so the i-th attempt is done once the count
            // exceeds i.
            final int sentBefore = i;
            waitFor(() -> sent(0xB3).size() > sentBefore);
            device(frame(0xB3, codes[i]));
            assertEquals(shown[i], lastToast());
        }

        // the drawer's query is under way when the main screen closes: its timeout toasts nothing after
        a.findViewById(R.id.ll_wifi).performClick();
        // The query is started and the main screen is then closed. After the timeout passes, the
        // last toast is still the previous failure message.
        main.pause().stop().destroy();
        main = null;
        run(6000);
        assertEquals(shown[2], lastToast());
    }
}
