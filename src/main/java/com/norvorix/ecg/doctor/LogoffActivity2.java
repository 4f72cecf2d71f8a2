/*
 * Deletes the signed-in account after SMS verification. onCreate reads the role from
 * UserMrg.isDoctor once, and the submit handler picks one of two LoginApi calls by that role. The
 * code button requests a code with LoginApi.getCode1, and on success it starts doRunTime.
 * doRunTime's worker thread posts one message per second to handler, which runs on the main thread
 * and rewrites the button text as a countdown. That button text is also shared state: the phone
 * watcher reads its prefix to keep the button off during a countdown. A resultCode of 200 ends
 * with UserMrg.doAlllogOutWork.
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

/**
 * Account cancellation screen. The user enters a phone number and an SMS code, and both are sent
 * with the current uid. A patient (no doctor bean with a uid) cancels with the code alone
 * (LoginApi.loginoff, with the patient's session).
 */
public class LogoffActivity2 extends BaseBusinessActivity {
    public static final String TYPE = "TYPE";
    private EditText etPhone,  etPassword;

    private Button btnLogin;

    private TextView tvYzm;
    private KProgressHUD kProgressHUD;
    /**
     * Length of the code countdown in one-second ticks. doRunTime reads it both as the loop bound
     * and to work out the remaining seconds.
     */
    private int VERIFY_NUMBER = 60;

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
        // Read once at creation; both the phone prefill and the choice of cancel request use this
        // value.
        final boolean patient = !UserMrg.isDoctor();
        setContentView(R.layout.activity_logoff2);
        setTitleBar(getString(R.string.ss204), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoffActivity2.this.activity.finish();
            }
        });
        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(LogoffActivity2.this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();

        etPhone = findViewById(R.id.etPhone);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        // Starts disabled; the code field's watcher enables it only at exactly six characters.
        btnLogin.setEnabled(false);
        kProgressHUD = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)//样式
                .setLabel(getString(R.string.ss219))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0.5f);
        btnLogin.setOnClickListener(new OnSmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                // Checked in this order: empty phone, empty code, phone format; the first failure
                // shows its message and returns. Code length is not checked again here, because
                // the button is enabled only at six characters.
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
                kProgressHUD.show();
                // Disabled while the request is pending. It is re-enabled on a non-200 code, an
                // unreadable reply and a network error; after success it stays off.
                btnLogin.setEnabled(false);
                // One callback serves both cancel endpoints, so success and failure are handled
                // the same way for both roles.
                StringCallback done = new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        kProgressHUD.dismiss();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);

                            // optString turns a numeric 200 into the text 200 as well, so both
                            // forms match. A missing resultCode gives an empty string and takes
                            // the failure branch.
                            if ("200".equals(jsonObject.optString("resultCode"))) {
                                ToastUitl.showToast(activity,"注销成功");
                                // After success the button is left disabled and nothing else in
                                // the UI is restored here.
                                UserMrg.doAlllogOutWork(LogoffActivity2.this);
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
                };
                // Both calls take the code first, and only the doctor path adds the phone and the
                // stored uid.
                if (patient) {
                    LoginApi.loginoff(done, etPassword.getText().toString());
                } else {
                    LoginApi.zhuxiao(done, etPassword.getText().toString(), etPhone.getText().toString(), User.userBean.uid);
                }
            }
        });

        /**
         * 验证码
         */
        etPhone.setText(patient ? User.userPhone : User.userBean.phone);
        // The phone prefill just above runs before any watcher is attached, so it does not change
        // the code button's state; the later ACache prefill does.
        tvYzm = findViewById(R.id.tvYzm);
        tvYzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the phone, so an offline user gets the network
                // message even when the field is empty.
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
                // Disabled before the request so a second tap cannot send another code. A failure
                // re-enables it at once; on success the countdown's last tick re-enables it.
                tvYzm.setEnabled(false);
                LoginApi.getCode1(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        ToastUtils.show(activity, getString(R.string.ss201), Toast.LENGTH_SHORT);
                        // The countdown starts only after the server answers, so the button stays
                        // off with its old label while the request is in flight.
                        doRunTime();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtils.show(activity, getString(R.string.ss202), Toast.LENGTH_SHORT);
                        tvYzm.setEnabled(true);
                    }
                }, etPhone.getText().toString(), "3");
                // Focus moves to the code field right away, without waiting for the reply.
                etPassword.requestFocus();


            }
        });
        // Enabled at the outset; the phone watcher added next can turn it off again whenever the
        // phone text changes.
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
                // Requires exactly 11 characters and no running countdown, which is detected by
                // the prefix that handler writes to the button. Example: 11 digits while the
                // button shows the countdown prefix keep it off, and 10 digits always disable it.
                if (s.length() == 11 && !tvYzm.getText().toString().startsWith(getString(R.string.ss140))) {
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
                // Exactly six characters enable cancelling; 5 or 7 disable the button.
                if (s.length() == 6) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
            }
        });
        // Overwrites the shared User.userPhone with the cached value. When that value is non-empty
        // it replaces the prefill and locks the field. This setText fires the phone watcher, so an
        // 11-character cached number enables the code button and any other length disables it.
        User.userPhone = ACache.get(LogoffActivity2.this).getAsString("user_phone");
        if (!TextUtils.isEmpty(User.userPhone)) {
            etPhone.setText(User.userPhone);
            etPhone.setEnabled(false);
        }
        etPhone.setFocusable(true);
        etPhone.setFocusableInTouchMode(true);
        etPhone.requestFocus();
        // Focus is requested, but the keyboard is kept hidden on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On the first touch of a gesture, the keyboard is hidden when the touch falls outside the
        // focused EditText; the event is then always passed on to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View view = getCurrentFocus();
            if (view != null) {
                if (isShouldHideKeyboard(view, ev)) {
                    hideKeyboard(view.getWindowToken());
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    private boolean isShouldHideKeyboard(View view, MotionEvent ev) {
        // Bounds come from the view's window position plus its size. With location (32, 180) and
        // size 500 by 96, the inside region is x between 32 and 532 and y between 180 and 276,
        // exclusive at the edges; only touches outside it return true. Focus on any view other
        // than an EditText returns false.
        if ((view != null) && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            // 获得左上右下点的x,y坐标
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    // 隐藏键盘
    private void hideKeyboard(IBinder token) {
        // No token means the view is not attached, so nothing is done. HIDE_NOT_ALWAYS does not
        // hide a keyboard shown with SHOW_FORCED.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * A background thread posts one tick per second, 60 in all, and the first tick is sent
     * immediately. Tick 1 carries arg1 59 with obj false; tick 60 carries arg1 0 with obj true. An
     * interrupt only cuts short that one sleep, and the loop continues; it stops once the screen finishes.
     */
    private void doRunTime() {

        // The worker never touches views itself; every update goes through handler, so it runs on
        // the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                int tick = 0;
                while (tick < VERIFY_NUMBER && !isFinishing()) {
                    tick++;
                    try {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = tick == VERIFY_NUMBER;
                        message.arg1 = VERIFY_NUMBER - tick;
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
     * Built in a field initializer, so it binds to the looper of the thread that creates the
     * activity, which is the main thread; that is why its callback can change tvYzm.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        String time = "";

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // Pads to two digits: arg1 5 shows 05 and arg1 42 shows 42, each followed by s
                // after the countdown prefix.
                if (msg.arg1 < 10) {
                    time = "0" + msg.arg1;
                } else {
                    time = msg.arg1 + "";
                }
                // obj is true only on the final tick, which restores the original label, white
                // text and the enabled state.
                if ((Boolean) msg.obj) {
                    tvYzm.setText(getString(R.string.ss6));
                    tvYzm.setTextColor(Color.WHITE);
                    tvYzm.setEnabled(true);
                } else {
                    tvYzm.setText(getString(R.string.ss140) + time + "s");
                    tvYzm.setEnabled(false);
                }
            }
            // Returning false lets Handler.handleMessage run too; the base Handler does nothing
            // with the message.
            return false;
        }
    });

}
