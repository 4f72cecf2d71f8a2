/*
 * Lets a user reset a password by phone. The phone field turns a send-code button on or off, a tap
 * on that button requests a verification code and starts a 60-second countdown, and the submit
 * button checks every field before posting the code, phone and new password. The countdown runs on
 * a worker thread that posts one message per second to a main-thread handler, which rewrites the
 * code button's label and re-enables it on the last tick. The phone watcher also keeps the button
 * off while that label shows the countdown prefix. Touching outside a focused text field hides the
 * soft keyboard. A successful change closes the screen, and each failed request re-enables the
 * submit button.
 */
package com.norvorix.ecg.doctor;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.LoginApi;
import com.norvorix.ecg.user.LogoListAdapter;
import com.norvorix.ecg.user.UserMrg;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseBusinessActivity {
    private EditText etPhone;
    private EditText etCode;
    private TextView tvYzm;
    private KProgressHUD kProgressHUD;
    private Button btnLogin;
    private EditText etcfPassword;
    private EditText etPassword;
    private LinearLayout llche;
    private TextView tvzc;
    public static final String TYPE = "TYPE";
    private ImageView ivShow;
    /**
     * Built lazily by showListPopulWindow on its first call and reused on later calls.
     */
    ListPopupWindow listPopupWindow;

    @Override
    protected boolean isShowTitleBar() {
        // Returning false tells the base activity not to show its own title bar.
        return false;
    }

    @Override
    protected void setStatusBar() {
        // Uses an alpha of 0 for the translucent status bar. It is called from onCreate after
        // setContentView, so the layout already exists.
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        //沉浸式状态栏
        setStatusBar();
        etPhone = (EditText) findViewById(R.id.etPhone);
        etCode = (EditText) findViewById(R.id.etCode);
        tvYzm = (TextView) findViewById(R.id.tvYzm);
        etcfPassword = (EditText) findViewById(R.id.etcfPassword);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        ivShow = (ImageView) findViewById(R.id.ivShow);

        ivShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the phone text also fires the phone watcher below, which disables the
                // code button because the length drops to 0.
                etPhone.setText("");

            }
        });
        /**

         * 菊花
         */
        kProgressHUD = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在处理")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0.5f);
        btnLogin.setOnClickListener(new OnSmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                // The checks run in a fixed order: phone empty, code empty, phone format, password
                // empty, password length, confirmation empty, then confirmation match. The first
                // failure shows a toast and stops, so at most one message appears per tap.
                if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss196), Toast.LENGTH_SHORT);
                    return;
                }
 if (TextUtils.isEmpty(etCode.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss197), Toast.LENGTH_SHORT);
                    return;
                }
                if (!ValidateUtil.isPhone(etPhone.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss198), Toast.LENGTH_SHORT);
                    return;
                }


                if (TextUtils.isEmpty(etPassword.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss212), Toast.LENGTH_SHORT);
                    return;
                }
                // The bounds are inclusive and only the length is tested. For example, 5
                // characters are rejected while 6 or 20 are accepted.
                if(etPassword.getText().toString().length()<6|| etPassword.getText().toString().length()>20){
                    ToastUtils.show(activity, "密码须在6到20位之间，只能是字母和数字", Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(etcfPassword.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss213), Toast.LENGTH_SHORT);
                    return;
                }
                if (!etcfPassword.getText().toString().equals(etPassword.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss215), Toast.LENGTH_SHORT);
                    return;
                }


                // The button is disabled before the request so repeated taps cannot start a second
                // change while one is pending. Every failure path below turns it back on.
                kProgressHUD.show();
                btnLogin.setEnabled(false);
                LoginApi.changepass(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        kProgressHUD.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String resultCode = jsonObject.optString("resultCode");
                            // resultCode is compared as a string. optString returns an empty
                            // string for a missing key, so a reply without it takes the failure
                            // branch.
                            if ("200".equals(resultCode)) {
                                ToastUitl.showToast(activity, "修改成功");
                                // The button stays disabled here because the screen is closing.
                                finish();
                            } else {
                                kProgressHUD.dismiss();
                                btnLogin.setEnabled(true);
                                ToastUitl.showToast(activity, "请稍后再试");

                            }
                        } catch (JSONException e) {
                            // Reached when the reply body is not valid JSON. The spinner was
                            // already dismissed at the top of onSuccess.
                            e.printStackTrace();
                            btnLogin.setEnabled(true);
                            ToastUitl.showToast(activity, "请稍后再试");

                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUitl.showToast(activity, "请稍后再试");

                        kProgressHUD.dismiss();

                        btnLogin.setEnabled(true);

                    }
                }, etCode.getText().toString(), etPhone.getText().toString(), etPassword.getText().toString());
            }
        });
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing the 11th character enables the code button, unless its label starts with
                // the countdown prefix that the handler writes. In that case the button stays off
                // until the countdown ends.
                if (s.length() == 11 && !tvYzm.getText().toString().startsWith(getString(R.string.ss140))) {
                    tvYzm.setEnabled(true);
                } else {
                    tvYzm.setEnabled(false);
                }
            }
        });


        // Looks up the same view id as in the earlier lookup, so the field ends up holding the
        // same view.
        tvYzm = (TextView) findViewById(R.id.tvYzm);
        tvYzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                // Disabled at once so a second code cannot be requested while this one is in
                // flight. On success it stays off and the countdown takes over. On error it is
                // switched back on.
                tvYzm.setEnabled(false);
                LoginApi.getCode1(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        ToastUtils.show(activity, getString(R.string.ss201), Toast.LENGTH_SHORT);
                        doRunTime();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtils.show(activity, getString(R.string.ss202), Toast.LENGTH_SHORT);

                        tvYzm.setEnabled(true);
                    }
                }, etPhone.getText().toString(), "0");

            }
        });

        // Sets the starting state: the code button is off until the phone field reaches 11
        // characters, and submit is on.
        tvYzm.setEnabled(false);
        btnLogin.setEnabled(true);


        tvzc = (TextView) findViewById(R.id.tvzc);

    }

    /**
     * The address list is read once, when the popup is first built. Later calls show that same
     * list, and tapping an entry copies it into the phone field.
     */
    private void showListPopulWindow() {
        if (listPopupWindow == null) {
            final ArrayList<String> emails = UserMrg.getEmailS();
            listPopupWindow = new ListPopupWindow(this);
            listPopupWindow.setAdapter(new LogoListAdapter(listPopupWindow, this, emails));
            listPopupWindow.setAnchorView(etPhone);
            listPopupWindow.setModal(false);
            listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    etPhone.setText(emails.get(position));
                    listPopupWindow.dismiss();
                }
            });
        }
        listPopupWindow.show();
    }

    /**
     * Handler(Callback) binds to the looper of the thread that builds the activity, which is the
     * main thread. As a result, the countdown thread's messages update the views on the main
     * thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        String time = "";

        @Override
        public boolean handleMessage(Message message) {

            if (message.what == 1) {
                // Pads single digits to two characters. For example, arg1 = 7 becomes "07", so the
                // label reads the prefix followed by "07s".
                if (message.arg1 < 10) {
                    time = "0" + message.arg1;
                } else {
                    time = message.arg1 + "";

                }
                // obj is true only on the final tick. That tick restores the button's normal
                // label, sets white text and re-enables it.
                if (((boolean) message.obj)) {
                    tvYzm.setText(getString(R.string.ss6));
                    tvYzm.setTextColor(Color.WHITE);
                    tvYzm.setEnabled(true);

                } else {
                    tvYzm.setText(getString(R.string.ss140) + time + "s");
                    tvYzm.setEnabled(false);


                }


            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
    /**
     * The number of countdown ticks, one per second.
     */
    private int VERIFY_NUMBER = 60;

    private void doRunTime() {
        new Thread() {
            public void run() {
                super.run();

                // For each i, arg1 = 60 - (i + 1). For example, i = 0 sends 59 with obj false, i =
                // 58 sends 1, and i = 59 sends 0 with obj true, which ends the countdown.
                for (int i = 0; i < VERIFY_NUMBER; i++) {
                    try {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = ((i + 1) == VERIFY_NUMBER);
                        message.arg1 = VERIFY_NUMBER - (i + 1);
                        handler.sendMessage(message);
                        // The message is sent before the sleep, so the first label ("59s") appears
                        // immediately rather than after one second.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt only cuts the current one-second wait short, and the loop
                        // moves on to the next tick.
                        e.printStackTrace();
                    }

                }
            }
        }.start();

    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     *
     * @param token
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 判断是否需要隐藏
     *
     * @param v
     * @param ev
     * @return
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent ev) {
        // Only a focused EditText is considered. Any other focused view, or no focus at all, never
        // hides the keyboard.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Compares the view's window position with the touch point. The comparisons are
            // strict, so a touch exactly on the field's edge counts as outside and hides the
            // keyboard.
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        // 如果焦点不是EditText则忽略
        return false;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. super is always called, so the touch still reaches its
        // target whether or not the keyboard is hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                // v cannot be null here because isShouldHideKeyboard returns false for a null
                // view.
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
