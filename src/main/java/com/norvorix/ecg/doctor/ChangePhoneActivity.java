/*
 * Lets the signed-in user confirm their current phone number with an SMS code before moving on to
 * AddNewPhoneActivity. Tapping tvYzm calls LoginApi.getCode1. On success it starts doRunTime,
 * whose background thread posts one message per second to handler, and handler rewrites tvYzm as a
 * countdown. Typing a 6-character code enables btnLogin, which checks the inputs and sends code,
 * phone and uid through LoginApi.yanzheng. A resultCode of "200" opens the next screen and closes
 * this one. tvYzm's enabled state is shared by its click handler, handler and the etPhone watcher,
 * and the watcher reads the countdown text to decide whether to re-enable it.
 */
package com.norvorix.ecg.doctor;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.LoginApi;
import com.norvorix.ecg.report.model.User;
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

public class ChangePhoneActivity extends BaseBusinessActivity {
    /**
     * 验证码倒计时60秒
     */
    private int VERIFY_NUMBER = 60;
    public static final String TYPE = "TYPE";
    //=================================================
    private TextView tvYzm;
    private Button btnLogin;
    private EditText etPassword,etPhone;
    /**
     * Built once in onCreate, shown just before the verification request and dismissed in each of
     * its callbacks.
     */
    private KProgressHUD kProgressHUD;
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_logoff22);
        setTitleBar("换绑手机号", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();
        etPhone = (EditText) findViewById(R.id.etPhone);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        // Starts disabled; only the etPassword watcher turns it on, when the code is exactly 6
        // characters long.
        btnLogin.setEnabled(false);
        kProgressHUD = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在验证")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0.5f);
        btnLogin.setOnClickListener(new OnSmartClickListener() {
            @Override
            public void onSmartClick(View view) {
                // The checks run in order: empty phone, then empty code, then phone format. Each
                // shows its own toast and returns before any request is made.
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
                // The button is disabled while the request is in flight, so a second tap cannot
                // send a duplicate verification. The non-200, unreadable-reply and onError paths turn it back on.
                kProgressHUD.show();
                btnLogin.setEnabled(false);
                // Arguments are the code text, the phone text and User.userBean.uid, so
                // User.userBean must already be set before this screen opens, or the click throws.
                LoginApi.yanzheng(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        kProgressHUD.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            // Only the string "200" counts as success. optString returns an empty
                            // string for a missing key, so a reply without resultCode takes the
                            // failure branch.
                            if ("200".equals(jsonObject.optString("resultCode"))) {
                                startActivity(new Intent(ChangePhoneActivity.this, AddNewPhoneActivity.class));
                                // Finishing also stops a running countdown, because doRunTime's
                                // loop checks isFinishing on each pass.
                                ChangePhoneActivity.this.finish();
                            } else {
                                kProgressHUD.dismiss();
                                ToastUitl.showToast(activity, "请稍后再试");
                                btnLogin.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUitl.showToast(activity, "请稍后再试");
                            btnLogin.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUitl.showToast(activity, "请稍后再试");
                        kProgressHUD.dismiss();
                        btnLogin.setEnabled(true);
                    }
                }, etPassword.getText().toString(), etPhone.getText().toString(), User.userBean.uid);
            }
        });
        // Prefilled from the in-memory user. The cached "user_phone" value below replaces this
        // when it is present.
        etPhone.setText(User.userBean.phone);
        tvYzm = (TextView) findViewById(R.id.tvYzm);
        tvYzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

                // Disabled before the request so repeated taps cannot send several codes. onError
                // turns it back on; on success it stays off until handler gets the final countdown
                // message.
                tvYzm.setEnabled(false);
                // The success callback is the only place doRunTime is started, so a failed request
                // shows no countdown.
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
                }, etPhone.getText().toString(), "1");
                // Focus moves to the code box as soon as the request is sent, without waiting for
                // the reply.
                etPassword.requestFocus();
            }
        });
        // Enabled at start whatever the phone field holds; the watcher below only changes this on
        // later edits.
        tvYzm.setEnabled(true);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly 11 characters enables the button unless the text starts with the
                // countdown prefix. For example, editing the phone while the button shows the
                // prefix followed by "42s" keeps it disabled, so a second code cannot be requested
                // mid-countdown.
                if (s.length() == 11) {
                    if (!tvYzm.getText().toString().startsWith(getString(R.string.ss140))) {
                        tvYzm.setEnabled(true);
                    } else {
                        tvYzm.setEnabled(false);
                    }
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
                // Exactly 6 characters enables submission; 5 or 7 disables it again.
                if (s.length() == 6) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
            }
        });
        // A non-empty cached "user_phone" is written into the static User.userPhone, replaces the
        // userBean phone shown above and locks the field against edits. A missing or empty value
        // leaves the field editable.
        User.userPhone = ACache.get(this).getAsString("user_phone");
        if (!TextUtils.isEmpty(User.userPhone)) {
            etPhone.setText(User.userPhone);
            etPhone.setEnabled(false);
        }
        etPhone.setFocusable(true);
        etPhone.setFocusableInTouchMode(true);
        etPhone.requestFocus();
        // Keeps the soft keyboard closed when the screen opens, even though etPhone is given focus
        // just before.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    /**
     * Created as a field while the activity is being constructed on the main thread, so
     * handleMessage runs there and can touch tvYzm, while doRunTime's thread only posts messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(new Handler.Callback() {
        // Holds the two-digit seconds text; it is rewritten on every message.
        String time = "";

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Pads single digits, so arg1 5 becomes "05" and 12 stays "12".
                    if (msg.arg1 < 10) {
                        time = "0" + msg.arg1;
                    } else {
                        time = msg.arg1 + "";
                    }
                    // obj is true only on the last message; that one restores the ss6 label in
                    // white and enables the button, and every earlier one shows the prefix,
                    // seconds and "s" and keeps it disabled.
                    if ((boolean) msg.obj) {
                        tvYzm.setText(getString(R.string.ss6));
                        tvYzm.setTextColor(Color.WHITE);
                        tvYzm.setEnabled(true);
                    } else {
                        tvYzm.setText(getString(R.string.ss140) + time + "s");
                        tvYzm.setEnabled(false);
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * Dispatch touch event to views in Activity.
     *
     * @param ev The motion event.
     * @return {@code true} if the event was handled, {@code false} otherwise.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger going down is checked, and the event is always passed on to super so the
        // views still receive it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                // v cannot be null here, because isShouldHideKeyboard returns false for a null
                // view.
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Determine if input method keyboard need to be concealed
     *
     * @param v     The View
     * @param event The motion event.
     * @return true if the press lies outside the focused EditText, so the soft keyboard should be hidden,
     * otherwise false
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            // Strict comparisons treat the edge as outside. With left 100 and width 200, x 150 is
            // inside and x 100 or 300 is outside, which hides the keyboard.
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // The press is inside this input box, so the keyboard stays
                return false;
            } else {
                return true;
            }
        }
        // No focused view, or a focused view that is not an EditText, leaves the keyboard as it
        // is.
        return false;
    }

    /**
     * Hide Keyboard
     *
     * @param token The token of focus view
     */
    private void hideKeyboard(IBinder token) {
        // A null token does nothing, so a detached view hides nothing.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Counts on a background thread, sending 60 messages one second apart. arg1 runs 59, 58 … 0,
     * and obj is true only on the last message. It stops once the screen finishes.
     */
    private void doRunTime() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The loop also stops once the activity is finishing, at most about one second
                // after it starts finishing. An interrupted sleep is only printed and the loop
                // goes on.
                int tick = 0;
                //循环等待秒数倒数
                while (tick < VERIFY_NUMBER && !isFinishing()) {
                    tick++;
                    try {
                        Message message = Message.obtain();
                        message.what = 1;
                        // True only on the final pass, which carries arg1 = 0.
                        message.obj = tick == VERIFY_NUMBER;
                        message.arg1 = VERIFY_NUMBER - tick;
                        handler.sendMessage(message);
                        // The message is sent before the sleep, so 59 appears at once, and the
                        // final message with arg1 0 and obj true arrives after about 59 seconds.
                        // The thread then sleeps once more and exits.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
