/*
 * Takes a Wi-Fi SSID and password, checks the device state and the input, then sends the SSID,
 * password and connect commands to the device on a background thread, one second apart. After the
 * connect command a 50-second timer is armed. The outcome comes either from a WifiCmdResponse
 * posted on EventBus or from that timer. Both paths check and clear onlyOnce while holding the
 * activity's lock, so whichever runs first hides the progress HUD, re-enables the button and
 * reports the result. The EventBus registration made in onCreate is removed in onDestroy.
 */
package com.norvorix.ecg.wifi;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.ble.DevManager;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.calnovo.baselibrary.util.ToastUitl;
import com.calnovo.baselibrary.util.ToastUtils;
import com.calnovo.baselibrary.view.OnSmartClickListener;
import com.zhl.cbdialog.CBDialogBuilder;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiValidateActivity extends BaseBusinessActivity {
    public static final String TYPE = "TYPE";

    private EditText etSsid;
    private EditText etPassword;
    private TextView tvYzm;
    private Button btnConnect;
    private KProgressHUD kProgressHUD;
    /**
     * Built on the first showDialog call and kept for later calls.
     */
    private Dialog conndialog;
    String msg = "连接失败,请输入正确的WiFi名称";
    String msg1 = "连接失败,请输入正确的WiFi密码";
    String msg2 = "连接失败, 请检查设备后重试";
    /**
     * Set to true only on a success response, which keeps a still-pending timer from reporting a
     * timeout afterwards.
     */
    private boolean isOk = false;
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
        setContentView(R.layout.activity_validate_wifi);
        EventBus.getDefault().register(this);
        setTitleBarTrans1(getString(R.string.ss134));
        mCustomTitlebar.setTitleBarBackground(Color.parseColor("#EDF9FF"));
        mCustomTitlebar.setShow_left_button(true);
        mCustomTitlebar.setTitleTextSize(18);
        mCustomTitlebar.setTitle_textColor(Color.parseColor("#333333"));
        etSsid = findViewById(R.id.etPhone);
        etPassword = findViewById(R.id.etPassword);
        btnConnect = findViewById(R.id.btnLogin);
        // Created once here and shown again for each connection attempt.
        kProgressHUD = KProgressHUD.create(activity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.ss150))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0.5f);

        btnConnect.setOnClickListener(new OnSmartClickListener() {
            @Override
            public void onSmartClick(View view) {
                doReSett();
            }
        });
    }

    /**
     * Runs each device and input check in order, and every failed check toasts and returns before
     * any command is sent to the device.
     */
    void doReSett() {
        if(!DevManager.getInstance().isBindMac(this)) {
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

        if (TextUtils.isEmpty(etSsid.getText().toString())) {
            ToastUtils.show(activity, getString(R.string.ss162), Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(etPassword.getText().toString())) {
            ToastUtils.show(activity,getString(R.string.ss163), Toast.LENGTH_SHORT);
            return;
        }

        // A password of 7 characters such as "1234567" is rejected, while "12345678" is accepted.
        if (etPassword.getText().toString().length() < 8) {
            ToastUtils.show(activity,getString(R.string.ss164), Toast.LENGTH_SHORT);
            return;
        }

        // onlyOnce is armed here. Whichever of onWifiCmdResponse or the timer clears it first
        // reports the outcome and re-enables the button; the other does nothing. A retry drops
        // the last attempt's timer and takes the device's next response.
        if (timer != null) timer.cancel();
        lastResponseTime = 0L;
        onlyOnce = true;
        // The disabled button blocks a second attempt until the response handler or the timer
        // enables it again.
        btnConnect.setEnabled(false);
        kProgressHUD.show();
        // The work runs off the main thread because the two one-second sleeps between commands
        // would otherwise freeze the UI.
        new Thread() {
            public void run() {
                //发送ssid
                DevManager.getInstance().sendWifiSSID(etSsid.getText().toString());
                // The device receives the SSID, the password and the connect command in that
                // order, with a one-second gap between each.
                SystemClock.sleep(1000);
                //发送密钥
                DevManager.getInstance().sendWifiPass( etPassword.getText().toString());
                SystemClock.sleep(1000);
                //发送连接指令
                DevManager.getInstance().sendWifiConn();
                // The timer is created only after all three sends, so the 50-second window starts
                // about two seconds after the click.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Hops back to the main thread, because the HUD, the button and the toast
                        // must be touched there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (WifiValidateActivity.this) {
                                    // Reports a timeout only if no success arrived and no response
                                    // has already reported this attempt.
                                    if(!isOk && onlyOnce) {
                                        onlyOnce = false;
                                        kProgressHUD.dismiss();
                                        btnConnect.setEnabled(true);
                                        ToastUitl.showToast(WifiValidateActivity.this, getString(R.string.ss152));
                                    }
                                }
                            }
                        });

                    }
                }, 50000L);
            }
        }.start();

    }

    /**
     * MAIN delivery runs this on the UI thread, the same thread as the timer's callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiCmdResponse( WifiCmdResponse event) {
        // Only events whose byte at index 2 equals 0xB3 are handled, and all other events are
        // ignored.
        if((event.data[2] & 0xFF) == 0xB3) {
            synchronized (this) {
                // A response within 15 s of the last handled one is ignored. lastResponseTime starts
                // at 0, and each attempt sets it back to 0, so an attempt's first response always
                // passes.
                if(System.currentTimeMillis() - lastResponseTime > 15000L ) {
                    // A cleared onlyOnce means the timer or an earlier response has already
                    // reported this attempt.
                    if(onlyOnce) {
                        onlyOnce = false;
                        lastResponseTime = System.currentTimeMillis();
                        kProgressHUD.dismiss();
                        btnConnect.setEnabled(true);
                        // Byte 4 picks the outcome. For example, 0xA6 shows the ss165 toast and
                        // leaves the button enabled for a retry, while any value other than 0xA0,
                        // 0xA6 or 0xA5 gets the catch-all ss167 message.
                        if ((event.data[4] & 0xff) == 0xA0) {
                            // Marking success before leaving the screen keeps the still-scheduled
                            // timer silent when it fires.
                            isOk = true;
                            activity.startActivity(new Intent(activity, WifiOverActivity.class));
                            finish();
                        } else if ((event.data[4] & 0xff) == 0xA6) {
                            ToastUitl.showToast(this, getString(R.string.ss165));
                        } else if ((event.data[4] & 0xff) == 0xA5) {
                            ToastUitl.showToast(this, getString(R.string.ss166));
                        } else {
                            ToastUitl.showToast(this, getString(R.string.ss167));
                        }
                    }
                }
            }
        }
    }

    boolean onlyOnce = true;
    long lastResponseTime = 0L;
    /**
     * Holds the latest attempt's timer so that a retry can cancel it. It is assigned on the
     * sending thread.
     */
    private Timer timer;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed activity stops receiving device
        // responses.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds the dialog with the given message on the first call only. Each call rebinds the
     * confirm button to dismiss the dialog, shows it, and sets the background dim to 0.3.
     */
    void showDialog(String msg) {
        if(conndialog == null) {
            conndialog = new CBDialogBuilder(this, R.layout.layout_custom_dialog_layout_dark1, 0.8f)
                    .setTouchOutSideCancelable(false)
                    .showCancelButton(false)
                    .setDialoglocation(10)
                    .setTitle(null)
                    .setMessageTextColor(Color.parseColor("#333333"))
                    .setCancelable(true)
                    .setMessage(msg)
                    .setConfirmButtonText(getString(R.string.ss119))
                    .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM).create();
        }
        // The listener is set on every call, replacing the previous one on the reused dialog.
        conndialog.findViewById(R.id.dialog_posi_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conndialog.dismiss();
            }
        });
        conndialog.show();
        Window window = conndialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.dimAmount = 0.3f;
        window.setAttributes(attributes);
    }
}
