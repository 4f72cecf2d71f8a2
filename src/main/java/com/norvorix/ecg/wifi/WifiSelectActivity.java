/*
 * Builds a list of Wi-Fi network names from the phone's last scan results and shows it in a plain
 * ListView. Tapping a name and pressing the next button lead to the same step, which starts
 * WifiValidateActivity and closes this screen. The tapped name is not passed on.
 */
package com.norvorix.ecg.wifi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Second step of the Wi-Fi setup: lists the 2.4 GHz networks the phone sees (the device supports
 * no other band), then moves on to WifiValidateActivity, where the name and password are entered.
 */
public class WifiSelectActivity extends BaseBusinessActivity {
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
        setContentView(R.layout.activity_wifi_select);
        setTitleBarTrans1(getString(R.string.ss134));
        mCustomTitlebar.setTitleBarBackground(Color.parseColor("#EDF9FF"));
        mCustomTitlebar.setShow_left_button(true);
        mCustomTitlebar.setTitleTextSize(18);
        mCustomTitlebar.setTitle_textColor(Color.parseColor("#333333"));

        List<String> names = new ArrayList<>();
        // Looked up through the application context; a null manager or null results leave the list
        // empty.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Reads the results the system already holds; no new scan is started here.
        List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult r : results) {
                // frequency is in MHz, and values below 3000 keep the 2.4 GHz band, so 2412 is
                // kept and 5180 dropped. Empty SSIDs are skipped, and a name seen on several
                // access points is added once.
                if (r.frequency < 3000 && !TextUtils.isEmpty(r.SSID) && !names.contains(r.SSID)) {
                    names.add(r.SSID);
                }
            }
        }
        ListView lvWifi = findViewById(R.id.lvWifi);
        // Built once in onCreate; the list does not refresh when newer scan results arrive.
        lvWifi.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lvWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                next();
            }
        });
        findViewById(R.id.btnWifiNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    private void next() {
        startActivity(new Intent(activity, WifiValidateActivity.class));
        // Removes this step from the back stack, so going back from WifiValidateActivity skips
        // this screen.
        finish();
    }
}
