/*
 * Shown while the device is on Wi-Fi. onCreate registers on the EventBus, posts the device MAC and
 * the current time to the server, and sends the network-name query. Replies come back as
 * WifiCmdResponse events on the main thread. A 0xB5 reply fills in the network name, and a 0xB4
 * reply to the disconnect button either closes the screen or shows a failure toast. onDestroy
 * unregisters, so replies after the screen ends no longer reach it.
 */
package com.norvorix.ecg.wifi;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.LoginApi;
import com.norvorix.ecg.base.ble.DevManager;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ToastUitl;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The device is on Wi-Fi. Reports that to the server, asks the device for the network name
 * (0xB5, reply payload = SSID bytes, as the 0xB1 frame that set it) and offers to disconnect
 * (0xB4, reply payload[0] 0xA0 = done).
 */
public class WifiOverActivity extends BaseBusinessActivity {
    private TextView tvWifiName;

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_over);
        // Registered before any command is sent, so a fast reply cannot arrive while no subscriber
        // is listening.
        EventBus.getDefault().register(this);
        setTitleBarTrans1(getString(R.string.ss134));
        mCustomTitlebar.setTitleBarBackground(Color.parseColor("#EDF9FF"));
        mCustomTitlebar.setShow_left_button(true);
        mCustomTitlebar.setTitleTextSize(18);
        mCustomTitlebar.setTitle_textColor(Color.parseColor("#333333"));
        tvWifiName = findViewById(R.id.tvWifiName);
        findViewById(R.id.btnWifiUnconn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DevManager.getInstance().sendUnWifiConn();
            }
        });
        // The reply body is ignored and the screen does not wait for it. upTime is the phone's
        // local time as yyyy-MM-dd HH:mm:ss.
        LoginApi.upLoadWifiState(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
            }
        }, DevManager.getInstance().getBindMac(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        DevManager.getInstance().getWifiName();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiCmdResponse(WifiCmdResponse event) {
        // Masked to read the byte as unsigned 0..255; without the mask 0xB5 would read as a
        // negative int and never match.
        int cmd = event.data[2] & 0xFF;
        if (cmd == 0xB5) {
            // data[3] is the payload length, masked so that lengths above 127 stay positive, and
            // the name is decoded from the bytes after it with the platform default charset. For
            // example, a 4-byte name occupies data[4] to data[7].
            String name = new String(event.data, 4, event.data[3] & 0xFF, Charset.defaultCharset());
            tvWifiName.setText(getString(R.string.dev_wifi_name, name));
        } else if (cmd == 0xB4) {
            // The first payload byte is the status; only 0xA0 counts as a completed disconnect.
            if ((event.data[4] & 0xFF) == 0xA0) {
                ToastUitl.showToast(activity, getString(R.string.dev_wifi_unconn_ok));
                // Closes the screen once the device has left Wi-Fi.
                finish();
            } else {
                ToastUitl.showToast(activity, getString(R.string.dev_wifi_unconn_fail));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
