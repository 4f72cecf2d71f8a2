/*
 * Phone-number and SMS-code login screen. The phone field enables the code button once it holds 11
 * characters, and the code field enables login once it holds 6. Tapping the code button calls
 * LoginApi.getCode; on success, a 60-tick countdown thread posts messages to a main-thread
 * Handler, which relabels the button and finally re-enables it. Login checks the inputs and the
 * agreement checkbox, shows a progress HUD and calls LoginApi.login; on success the phone is
 * stored in User and UserMrg before LoginApi.loginOnSuccess takes over. Saved phones prefill the
 * field and can be picked from a popup, and touches outside a focused field hide the keyboard.
 */
package com.norvorix.ecg.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norvorix.ecg.R;
import com.norvorix.ecg.XYActivity;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.LoginApi;
import com.norvorix.ecg.report.model.User;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.Connectivities;
import com.calnovo.baselibrary.util.ToastUitl;
import com.calnovo.baselibrary.util.ToastUtils;
import com.calnovo.baselibrary.util.ValidateUtil;
import com.calnovo.baselibrary.view.OnSmartClickListener;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class LoginActivity extends BaseBusinessActivity {

    public static final String TYPE = "TYPE";
    private EditText etPhone, etPassword;
    private Button btnLogin;
    private TextView tvYzm;
    private TextView tvXY;
    private CheckBox xy;
    /**
     * Countdown length in ticks; doRunTime sleeps one second per tick, so 60 means a wait of about
     * a minute before a new code can be requested.
     */
    private int VERIFY_NUMBER = 60;

    private ImageView ivShow;

    private KProgressHUD kProgressHUD;
    private LinearLayout llche;

    @Override protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate);
        setStatusBar();

        etPhone = (EditText) findViewById(R.id.etPhone);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        // Login starts disabled, and only the code field's watcher turns it on, once exactly six
        // characters are typed.
        btnLogin.setEnabled(false);
        tvXY = (TextView) findViewById(R.id.tvXY);
        tvXY.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, XYActivity.class));
            }
        });
        xy = (CheckBox) findViewById(R.id.xy);
        llche = (LinearLayout) findViewById(R.id.llche);
        // Taps on the surrounding row also flip the agreement checkbox, not only taps on the box
        // itself.
        llche.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (xy.isChecked()) {
                    xy.setChecked(false);
                } else {
                    xy.setChecked(true);
                }
            }
        });
        ivShow = (ImageView) findViewById(R.id.ivShow);
        // Clears the phone field; the phone watcher then disables the code button, because the
        // length is no longer 11.
        ivShow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                etPhone.setText("");
            }
        });
        // One HUD is built here and reused for every login attempt; success hands it to
        // loginOnSuccess, and the error path dismisses it.
        kProgressHUD = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.ss128))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0.5f);
        btnLogin.setOnClickListener(new OnSmartClickListener() {
            @Override public void onSmartClick(View view) {
                // Checks run in this order, and the first failure shows its message and stops:
                // empty phone, empty code, bad phone format, unchecked agreement. A user with bad
                // input therefore sees the input error before the agreement one.
                if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss196), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(etPassword.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss197), Toast.LENGTH_SHORT);
                    return;
                }
                if (!ValidateUtil.isPhone(etPhone.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss198), Toast.LENGTH_SHORT);
                    return;
                }
                if (!xy.isChecked()) {
                    ToastUtils.show(activity, getString(R.string.ss188), Toast.LENGTH_SHORT);
                    return;
                }
                kProgressHUD.show();
                // Disabled while the request is in flight so repeated taps send nothing extra;
                // onError re-enables it, and on success the button is passed to loginOnSuccess.
                // The login arguments are positional: the code, a null, the literal "SMS", the
                // phone and two nulls, as LoginApi.login defines them.
                btnLogin.setEnabled(false);
                LoginApi.login(new StringCallback() {
                    @Override public void onSuccess(String s, Call call, Response response) {
                        // The phone is read from the field when the reply arrives, so an edit made
                        // while the request was pending is what gets stored. It is stored before
                        // loginOnSuccess runs.
                        User.userPhone = etPhone.getText().toString();
                        UserMrg.savePhone();
                        LoginApi.loginOnSuccess(s, activity, btnLogin, kProgressHUD);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUitl.showToast(activity, getString(R.string.ss199));
                        kProgressHUD.dismiss();
                        btnLogin.setEnabled(true);
                    }
                }, etPassword.getText().toString(), null, "SMS", etPhone.getText().toString(), null, null);
            }
        });
        tvYzm = (TextView) findViewById(R.id.tvYzm);
        tvYzm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The connectivity check comes first, so a user who is offline gets that message
                // even when the phone field is empty.
                if (!Connectivities.isConnected(activity)) {
                    ToastUtils.show(activity, getString(R.string.ss200), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss196), Toast.LENGTH_SHORT);
                    return;
                }
                if (!ValidateUtil.isPhone(etPhone.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss198), Toast.LENGTH_SHORT);
                    return;
                }
                // Disabled at once so the code request cannot be sent twice; a success keeps it
                // disabled through the countdown, and an error re-enables it.
                tvYzm.setEnabled(false);
                LoginApi.getCode(new StringCallback() {
                    @Override public void onSuccess(String s, Call call, Response response) {
                        ToastUtils.show(activity, getString(R.string.ss201), Toast.LENGTH_SHORT);
                        doRunTime();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtils.show(activity, getString(R.string.ss202), Toast.LENGTH_SHORT);
                        tvYzm.setEnabled(true);
                    }
                }, etPhone.getText().toString());
                // Focus moves to the code field as soon as the request is sent, without waiting
                // for the reply.
                etPassword.requestFocus();
            }
        });
        // Starts disabled; only the phone watcher or the countdown's final tick enables it.
        tvYzm.setEnabled(false);
        // Read here, but the field is filled only at the end of onCreate, after the watchers are
        // attached, so prefilling runs the phone watcher and can enable the code button.
        ArrayList<String> savedPhones = UserMrg.getPhoneS();
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override public void afterTextChanged(Editable editable) {
                // Enabled only for exactly 11 characters and only while no countdown label is
                // showing. Every countdown label starts with the ss140 string, so editing the
                // number mid-countdown cannot re-enable the button early. Example: 11 digits typed
                // while the label shows 42 seconds left keep it disabled.
                if (editable.length() == 11 && !tvYzm.getText().toString().startsWith(getString(R.string.ss140))) {
                    tvYzm.setEnabled(true);
                } else {
                    tvYzm.setEnabled(false);
                }
            }
        });
        etPhone.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The saved list is fetched again on every tap, so the popup opens only when at
                // least one number is stored.
                ArrayList<String> phoneS = UserMrg.getPhoneS();
                if (phoneS != null && phoneS.size() > 0) {
                    showListPopulWindow();
                }
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override public void afterTextChanged(Editable editable) {
                // Exactly six characters enable login; five or seven disable it.
                if (editable.length() == 6) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
            }
        });
        if (savedPhones != null && savedPhones.size() > 0) {
            // Prefills the last entry of the saved list.
            etPhone.setText(savedPhones.get(savedPhones.size() - 1));
        }
        etPhone.setFocusable(true);
        etPhone.setFocusableInTouchMode(true);
        etPhone.requestFocus();
        // Keeps the keyboard hidden on entry, even though the phone field has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected, and every event is still passed to super afterwards, so
        // normal touch handling goes on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View v = getCurrentFocus();
            // A null focus is safe here, because isShouldHideKeyboard returns false for it before
            // getWindowToken is reached.
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            // Compares the touch with the field's bounds in window coordinates. Example: a field
            // at left 40, top 300, 600 wide and 120 high keeps the keyboard for a touch at (100,
            // 350) and hides it for (100, 500). The comparisons are strict, so a touch exactly on
            // an edge counts as outside.
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // With no focused view, or a focused view that is not an EditText, the keyboard is never
        // hidden here.
        return false;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     */
    private void hideKeyboard(IBinder token) {
        // A null token skips the call entirely.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Built on the first show and reused after that; the phone list is fetched only at that first
     * build, so later shows keep the same list.
     */
    ListPopupWindow listPopupWindow;

    private void showListPopulWindow() {
        if (null == listPopupWindow) {
            final ArrayList<String> savedPhones = UserMrg.getPhoneS();
            listPopupWindow = new ListPopupWindow(this);
            listPopupWindow.setAdapter(new LogoListAdapter(listPopupWindow, this, savedPhones));
            listPopupWindow.setAnchorView(etPhone);
            // Non-modal, so the phone field under the popup still takes input while it is open.
            listPopupWindow.setModal(false);
            listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Reads from the same list object the adapter was given, so a position maps to
                    // the row that was tapped.
                    etPhone.setText(savedPhones.get(position));
                    listPopupWindow.dismiss();
                }
            });
        }
        listPopupWindow.show();
    }

    @Override protected boolean isShowTitleBar() {
        return false;
    }

    /**
     * Counts down on a background thread and sends one message per tick to the handler, which
     * changes the views on the main thread. The first message goes out at once, followed by a
     * one-second sleep after each. Each message carries the seconds left in arg1 and a last-tick
     * flag in obj; with 60 ticks, tick 1 sends 59 and false, and tick 60 sends 0 and true.
     */
    private void doRunTime() {
        new Thread() {
            @Override public void run() {
                super.run();
                for (int i = 1; i <= VERIFY_NUMBER; i++) {
                    try {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = i == VERIFY_NUMBER;
                        message.arg1 = VERIFY_NUMBER - i;
                        handler.sendMessage(message);
                        sleep(1000);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Created during construction on the main thread, so it handles the countdown messages on that
     * thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        // Scratch text for the seconds, reused across messages.
        String s = "";

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:

                    // Pads to two digits: 7 becomes "07", and 42 stays "42".
                    if (message.arg1 < 10) {
                        s = "0" + message.arg1;
                    } else {
                        s = "" + message.arg1;
                    }
                    boolean finish = (Boolean) message.obj;
                    // The last tick restores the ss6 label, sets white text and re-enables the
                    // button; every other tick shows the ss140 prefix plus the padded seconds and
                    // an "s", such as the prefix plus "05s", and keeps the button disabled.
                    if (finish) {
                        tvYzm.setText(getString(R.string.ss6));
                        tvYzm.setTextColor(Color.WHITE);
                        tvYzm.setEnabled(true);
                    } else {
                        tvYzm.setText(getString(R.string.ss140) + s + "s");
                        tvYzm.setEnabled(false);
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; it is not
            // overridden here, so it does nothing.
            return false;
        }
    });
}
