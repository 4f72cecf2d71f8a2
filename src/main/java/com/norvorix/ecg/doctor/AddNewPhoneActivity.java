/*
 * Lets the user bind a new phone number to the account: they enter an 11-digit number, request a
 * verification code through tvYzm, type the six-character code into etPassword and submit through
 * btnLogin. On a "200" resultCode, the new number is written into User.userBean and saved with
 * UserMrg before the screen closes. After a code request succeeds, doRunTime's background thread
 * posts one message per second to handler, which rewrites tvYzm on the main thread. The etPhone
 * watcher reads tvYzm's text so a running countdown is not re-enabled. A touch outside the focused
 * EditText hides the soft keyboard.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.LoginApi;
import com.norvorix.ecg.report.model.User;
import com.norvorix.ecg.user.UserMrg;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ACache;
import com.calnovo.baselibrary.util.Connectivities;
import com.calnovo.baselibrary.util.ToastUitl;
import com.calnovo.baselibrary.util.ToastUtils;
import com.calnovo.baselibrary.util.ValidateUtil;
import com.calnovo.baselibrary.view.OnSmartClickListener;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewPhoneActivity extends BaseBusinessActivity {

    public static final String TYPE = "TYPE";

    /**
     * Length of the resend countdown in seconds. doRunTime sends one tick per second for this many
     * ticks.
     */
    private int VERIFY_NUMBER = 60;

    private EditText etPhone;
    private EditText etPassword;
    private Button btnLogin;
    private TextView tvYzm;
    private KProgressHUD kProgressHUD;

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
        setContentView(R.layout.activity_logoff222);
        setTitleBar("换绑手机号", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();
        etPhone = findViewById(R.id.etPhone);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        // Submit starts disabled; only the etPassword watcher turns it on, once exactly six
        // characters are entered.
        btnLogin.setEnabled(false);
        // One progress dialog is built here and reused for every submit. It is shown before the
        // request and dismissed in both onSuccess and onError.
        kProgressHUD = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在绑定")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0.5f);
        btnLogin.setOnClickListener(new OnSmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                // Checks run in order: empty phone, then empty code, then a phone that
                // ValidateUtil rejects. The first failure shows its toast and no request is sent.
                if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss196), Toast.LENGTH_SHORT);
                } else if (TextUtils.isEmpty(etPassword.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss197), Toast.LENGTH_SHORT);
                } else if (!ValidateUtil.isPhone(etPhone.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss198), Toast.LENGTH_SHORT);
                } else {
                    kProgressHUD.show();
                    // Disabled while the request is pending so a second tap cannot submit again.
                    // It is re-enabled on a non-200 result, an unreadable reply or a network error.
                    btnLogin.setEnabled(false);
                    // Arguments go to huanbang in this order: the etPassword text, the etPhone
                    // text, then the current user's uid.
                    LoginApi.huanbang(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            kProgressHUD.dismiss();
                            try {
                                JSONObject json = new JSONObject(s);
                                // optString returns an empty string when the key is missing, so a
                                // reply without resultCode takes the retry branch.
                                String resultCode = json.optString("resultCode");
                                if ("200".equals(resultCode)) {
                                    ToastUitl.showToast(activity,"绑定成功");
                                    // The cached user is changed only after the server confirms
                                    // the bind. UserMrg.saveUserBean then stores it, so the new
                                    // number is kept beyond this screen.
                                    User.userBean.phone = etPhone.getText().toString();
                                    UserMrg.saveUserBean(User.userBean);
                                    finish();
                                } else {
                                    kProgressHUD.dismiss();
                                    btnLogin.setEnabled(true);
                                    ToastUitl.showToast(activity,"请稍后再试");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                btnLogin.setEnabled(true);
                                ToastUitl.showToast(activity,"请稍后再试");
                            }

                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUitl.showToast(activity,"请稍后再试");
                            kProgressHUD.dismiss();
                            btnLogin.setEnabled(true);
                        }
                    }, etPassword.getText().toString(), etPhone.getText().toString(), User.userBean.uid);


                }
            }
        });
        tvYzm = findViewById(R.id.tvYzm);
        tvYzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before validation, so an offline user sees only the
                // network toast.
                if (!Connectivities.isConnected(activity)) {
                    ToastUtils.show(activity, getString(R.string.ss200), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss196), Toast.LENGTH_SHORT);
                } else if (!ValidateUtil.isPhone(etPhone.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss198), Toast.LENGTH_SHORT);
                } else {
                    // tvYzm is disabled at once so repeated taps cannot send several code
                    // requests. On success it stays disabled while the countdown runs; on error it
                    // is re-enabled so the user can retry.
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
                    }, etPhone.getText().toString(), "2");
                    // Focus moves to etPassword so the user can type the code that was just
                    // requested.
                    etPassword.requestFocus();
                }
            }
        });
        // tvYzm starts disabled; the etPhone watcher below enables it once the number has 11
        // characters.
        tvYzm.setEnabled(false);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only length is checked here; the format is checked on click. For example, 10
                // digits gives disabled. 11 digits while tvYzm shows the ss140 countdown text,
                // such as ss140 followed by "45s", stays disabled. 11 digits after the countdown
                // has restored the ss6 text gives enabled.
                if (s.length() != 11) {
                    tvYzm.setEnabled(false);
                } else if (!tvYzm.getText().toString().startsWith(AddNewPhoneActivity.this.getString(R.string.ss140))) {
                    tvYzm.setEnabled(true);
                } else {
                    tvYzm.setEnabled(false);
                }
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly six characters enables submit; five or seven disables it again.
                if (s.length() == 6) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
            }
        });
        // If a phone number is cached under "user_phone", it fills etPhone and locks the field.
        // setText fires the watcher above, so an 11-digit cached number enables tvYzm right away.
        User.userPhone = ACache.get(this).getAsString("user_phone");
        if (!TextUtils.isEmpty(User.userPhone)) {
            etPhone.setText(User.userPhone);
            etPhone.setEnabled(false);
        }
        etPhone.setFocusable(true);
        etPhone.setFocusableInTouchMode(true);
        etPhone.requestFocus();
        // etPhone holds focus, but the soft keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and super is still called afterwards, so the touch reaches
        // its target view even when the keyboard is hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     *
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // A null or non-EditText focus returns false, so the keyboard is left alone. The bounds
        // are strict: with left 40 and width 600, only x values strictly between 40 and 640 count
        // as inside, so a touch exactly on an edge hides the keyboard.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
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
     * The handler is created while the activity is constructed on the main thread, so its callback
     * runs there and may update tvYzm directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        // Holds the two-digit seconds text and is reused across messages.
        String time = "";

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // Pads single digits: arg1 5 becomes "05", while 45 stays "45".
                if (msg.arg1 < 10) {
                    time = "0" + msg.arg1;
                } else {
                    time = msg.arg1 + "";
                }
                // msg.obj is true only on the final tick. That tick restores the ss6 text, white
                // colour and enabled state instead of showing a countdown.
                if ((boolean) msg.obj) {
                    tvYzm.setText(getString(R.string.ss6));
                    tvYzm.setTextColor(Color.WHITE);
                    tvYzm.setEnabled(true);
                } else {
                    tvYzm.setText(getString(R.string.ss140)
                            + time + "s");
                    tvYzm.setEnabled(false);
                }
            }
            return false;
        }
    });

    /**
     * Runs the countdown on a new thread, posting one message per second to handler until the screen finishes.
     */
    private void doRunTime() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The loop also stops early once the activity is finishing, so no more ticks are
                // posted after the screen closes.
                for (int i = 0; i < VERIFY_NUMBER && !isFinishing(); i++) {
                    try {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        // With VERIFY_NUMBER 60, i=0 sends arg1 59 with obj false, and i=59 sends
                        // arg1 0 with obj true. The label therefore counts 59 down to 01, then
                        // resets on the last tick.
                        msg.obj = i == VERIFY_NUMBER - 1;
                        msg.arg1 = (VERIFY_NUMBER - i - 1);
                        handler.sendMessage(msg);
                        // The sleep comes after the send, so the first tick appears immediately
                        // rather than after one second.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }


}
