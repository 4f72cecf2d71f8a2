/*
 * Shows a Wi-Fi setup tip screen whose button moves on to WifiSelectActivity only when DevManager
 * reports a bound device that is not in Holter mode and is connected. Each failed check shows its
 * own toast and leaves the user on this screen.
 */
package com.norvorix.ecg.wifi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.ble.DevManager;
import com.jaeger.library.StatusBarUtil;
import com.calnovo.baselibrary.util.ToastUitl;

public class WifiTipActivity extends BaseBusinessActivity {
    private Button btnStart;
    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_wifi_tip);
        setTitleBarTrans1(getString(R.string.ss134));
        mCustomTitlebar.setTitleBarBackground(Color.parseColor("#EDF9FF"));
        mCustomTitlebar.setShow_left_button(true);
        mCustomTitlebar.setTitleTextSize(18);
        mCustomTitlebar.setTitle_textColor(Color.parseColor("#333333"));
        // The button keeps the layout id btnLogin but starts Wi-Fi setup here.
        btnStart = findViewById(R.id.btnLogin);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in a fixed order (bound, then not Holter, then connected), so
                // only the first failing condition is reported.
                if(!DevManager.getInstance().isBindMac(WifiTipActivity.this)) {
                    ToastUitl.showToast(activity,getString(R.string.ss143));
                    return;
                }

                if(DevManager.isHolter) {
                    ToastUitl.showToast(activity,getString(R.string.ss161));
                    return;
                }

                if(!DevManager.getInstance().getConnStateByMac()) {
                    ToastUitl.showToast(activity, getString(R.string.ss151));
                    return;
                }
                startActivity(new Intent(activity, WifiSelectActivity.class));
                // Finishing removes this tip screen from the back stack, so backing out of the
                // selection screen does not return here.
                finish();
            }
        });
    }

}
