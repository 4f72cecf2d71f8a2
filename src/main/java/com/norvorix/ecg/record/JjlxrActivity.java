/*
 * Edits one name-and-phone contact. onCreate pre-fills both fields from the launching intent's
 * "name" and "phone" extras and keeps its "id" extra. On submit, the button checks the input, then
 * calls JjkApi.add when id is empty or JjkApi.update with that id otherwise. While a request is
 * pending, the progress HUD shows and the button is disabled. A "200" resultCode closes the
 * screen, and any other outcome re-enables the button so the user can retry. dispatchTouchEvent
 * hides the soft keyboard when a press lands outside the focused EditText.
 */
package com.norvorix.ecg.record;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.JjkApi;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ToastUitl;
import com.calnovo.baselibrary.util.ToastUtils;
import com.calnovo.baselibrary.util.ValidateUtil;
import com.calnovo.baselibrary.view.OnSmartClickListener;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class JjlxrActivity extends BaseBusinessActivity {
    private EditText etName, etPhone;
    private Button btnLogin;
    /**
     * Number of one-second ticks doRunTime counts. Each message carries VERIFY_NUMBER minus the
     * ticks done, so 60 gives remaining values 59 down to 0.
     */
    private int VERIFY_NUMBER = 60;
    private KProgressHUD kProgressHUD;
    public static final String TYPE = "TYPE";
    /**
     * Read from the "id" extra in onCreate. Null or empty selects the add request, and any other
     * value selects the update request for that id.
     */
    String id;

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jjlxr);
        setTitleBar("紧急联系人", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();
        // Both extras are optional. A null or empty value leaves the field as the layout defines
        // it, so the same screen serves both creating and editing.
        String defaultName = getIntent().getStringExtra("name");
        String defaultPhone = getIntent().getStringExtra("phone");

        id = getIntent().getStringExtra("id");
        etName = (EditText) findViewById(R.id.etName);
        etPhone = (EditText) findViewById(R.id.etPhone);
        if (!TextUtils.isEmpty(defaultName)) {
            etName.setText(defaultName);
        }
        if (!TextUtils.isEmpty(defaultPhone)) {
            etPhone.setText(defaultPhone);
        }
        btnLogin = (Button) findViewById(R.id.btnLogin);
        // Built once and reused for every submit. setCancellable(true) lets the user dismiss it,
        // but the button stays disabled until a callback re-enables it.
        kProgressHUD = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在执行操作")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0.5f);
        btnLogin.setOnClickListener(new OnSmartClickListener() {
            @Override
            public void onSmartClick(View view) {
                // The checks run in order and return at the first failure, so only one toast
                // appears: empty name, then empty phone, then a phone that ValidateUtil.isPhone
                // rejects.
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    ToastUtils.show(activity, "请输入姓名", Toast.LENGTH_SHORT);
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

                kProgressHUD.show();
                // Disabling the button before the request stops a second tap from sending a
                // duplicate request while the first is pending. Every failure branch below
                // re-enables it.
                btnLogin.setEnabled(false);
                if (TextUtils.isEmpty(id)) {
                    JjkApi.add(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                // optString does not throw when resultCode is absent, so a reply
                                // without it falls into the failure branch.
                                if ("200".equals(jsonObject.optString("resultCode"))) {
                                    // The HUD is dismissed before finish so the dialog is not left
                                    // attached to a closing window.
                                    kProgressHUD.dismiss();
                                    finish();
                                    ToastUitl.showToast(activity, "保存成功");
                                } else {
                                    ToastUitl.showToast(activity, "保存失败");
                                    kProgressHUD.dismiss();
                                    btnLogin.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                // A body that is not the server's JSON (an error page, say)
                                // is a failed save too.
                                e.printStackTrace();
                                ToastUitl.showToast(activity, "保存失败");
                                kProgressHUD.dismiss();
                                btnLogin.setEnabled(true);
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // No toast is shown on a transport error. The HUD is dismissed and the
                            // button re-enabled so the form can be sent again.
                            kProgressHUD.dismiss();
                            btnLogin.setEnabled(true);
                        }
                    }, etName.getText().toString(), etPhone.getText().toString());
                } else {
                    // Same response handling as the add branch, but the stored id is passed first
                    // so the server changes that existing contact.
                    JjkApi.update(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                if ("200".equals(jsonObject.optString("resultCode"))) {
                                    kProgressHUD.dismiss();
                                    finish();
                                    ToastUitl.showToast(activity, "保存成功");
                                } else {
                                    ToastUitl.showToast(activity, "保存失败");
                                    kProgressHUD.dismiss();
                                    btnLogin.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                // A body that is not the server's JSON (an error page, say)
                                // is a failed save too.
                                e.printStackTrace();
                                ToastUitl.showToast(activity, "保存失败");
                                kProgressHUD.dismiss();
                                btnLogin.setEnabled(true);
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            kProgressHUD.dismiss();
                            btnLogin.setEnabled(true);
                        }
                    }, id, etName.getText().toString(), etPhone.getText().toString());
                }


            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, so the keyboard is hidden at most once per gesture. The
        // event is always passed to super so the touched view still receives it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isShouldHideKeyboard(view, event)) {
                hideKeyboard(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    // 判断当前点击的位置是不是EditText，如果不是的话则隐藏键盘
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // The field's window location is compared with the event's window-relative coordinates,
        // using strict bounds so edge pixels count as outside. Example: a field at (40,200) sized
        // 300x80 keeps the keyboard for a press at (100,250) and hides it for (100,300), since 300
        // is not below bottom 280.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    // 隐藏软键盘
    private void hideKeyboard(IBinder token) {
        // A null token leaves nothing to hide from. HIDE_NOT_ALWAYS does not close a keyboard that
        // was shown with SHOW_FORCED.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 设置倒计时
     */
    private void doRunTime() {
        // The sleeps run on a new thread so the UI thread is not blocked, and the messages go
        // through handler to the thread that created it. Ticks run from 1 to VERIFY_NUMBER, and
        // obj is true only on the last tick, when arg1 reaches 0. An interrupt is only logged, and
        // the loop moves on to the next tick.
        new Thread() {
            @Override
            public void run() {
                super.run();
                int leftTime = 0;
                while (leftTime < VERIFY_NUMBER) {
                    leftTime++;

                    try {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = (leftTime == VERIFY_NUMBER);
                        message.arg1 = VERIFY_NUMBER - leftTime;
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
     * Keeps the last value in time, zero-padding single digits: arg1 7 becomes "07" and 42 stays
     * "42". Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        String time = "";

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.arg1 < 10) {
                    time = "0" + msg.arg1;
                } else {
                    time = msg.arg1 + "";
                }
            }
            return false;
        }
    });

    @Override
    protected boolean isShowTitleBar() {
        // Makes the base class show the title bar that onCreate configures through setTitleBar.
        return true;
    }
}
