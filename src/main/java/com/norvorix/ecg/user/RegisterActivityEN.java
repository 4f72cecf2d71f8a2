/*
 * Registers a new account by e-mail. The user enters an e-mail address and a password twice. The
 * button handler checks these locally before it posts the e-mail and password through
 * LoginApi.register, with a progress spinner shown. A reply whose resultCode is "200" shows a
 * success message and closes the screen. Any other reply shows the server's message and lets the
 * user try again. Touch dispatch hides the soft keyboard when a tap lands outside the focused text
 * field, and a lazily built drop-down can fill the e-mail field from a stored list.
 */
package com.norvorix.ecg.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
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
import com.norvorix.ecg.user.login.ResultLogin;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ToastUitl;
import com.calnovo.baselibrary.util.ToastUtils;
import com.calnovo.baselibrary.util.ValidateUtil;
import com.calnovo.baselibrary.view.OnSmartClickListener;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class RegisterActivityEN extends BaseBusinessActivity {


    public static final String TYPE = "TYPE";
    private EditText etPhone;
    private Button btnLogin;
    private TextView tvzc;
    private LinearLayout llche;
    private EditText etPassword, etcfPassword;
    private ImageView ivShow;
    private KProgressHUD kProgressHUD;
    ListPopupWindow listPopupWindow;
    private int VERIFY_NUMBER = 60;

    @Override
    protected void setStatusBar() {
        // onCreate calls this right after setContentView, so the translucent bar is applied to the
        // inflated layout; the 0 is the alpha passed to the library.
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_en);
        setStatusBar();
        etPhone = (EditText) findViewById(R.id.etPhone);
        etcfPassword = (EditText) findViewById(R.id.etcfPassword);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        ivShow = (ImageView) findViewById(R.id.ivShow);
        // Tapping this icon clears only the e-mail field; both password fields keep their text.
        ivShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPhone.setText("");
            }
        });

        // The spinner is built once here and shown again on each attempt. setCancellable(true)
        // lets the user dismiss it, but nothing in this class cancels the running request when
        // that happens.
        kProgressHUD = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.ss128))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0.5f);

        btnLogin.setOnClickListener(new OnSmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                // The checks run in a fixed order: empty e-mail, empty password, empty
                // confirmation, e-mail format, then matching passwords. The first one that fails
                // shows its message and stops, so an empty confirmation with a bad address reports
                // the empty confirmation.
                if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss211), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(etPassword.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss212), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(etcfPassword.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss213), Toast.LENGTH_SHORT);
                    return;
                }
                if (!ValidateUtil.isEmail(etPhone.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss214), Toast.LENGTH_SHORT);
                    return;
                }
                if (!etcfPassword.getText().toString().equals(etPassword.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss215), Toast.LENGTH_SHORT);
                    return;
                }
                kProgressHUD.show();
                // Disabled while the request runs to block duplicate registrations. It is
                // re-enabled on a refused reply or in onError, because success finishes the screen.
                btnLogin.setEnabled(false);
                // The confirmation text is sent as the password, which is the same string because
                // the check above has already passed.
                LoginApi.register(new StringCallback() {
                                      @Override
                                      public void onSuccess(String s, Call call, Response response) {
                                          kProgressHUD.dismiss();
                                          // The reply's resultCode decides; a taken e-mail comes back as "400" with its message.
                                          ResultLogin r = new Gson().fromJson(s, ResultLogin.class);
                                          if (!"200".equals(r.resultCode)) {
                                              ToastUitl.showToast(activity, r.resultMsg);
                                              btnLogin.setEnabled(true);
                                              return;
                                          }
                                          ToastUitl.showToast(activity, getString(R.string.ss216));
                                          finish();
                                      }

                                      @Override
                                      public void onError(Call call, Response response, Exception e) {
                                          super.onError(call, response, e);
                                          ToastUitl.showToast(activity, getString(R.string.ss199));
                                          kProgressHUD.dismiss();
                                          btnLogin.setEnabled(true);
                                      }
                                  }
                        , etPhone.getText().toString(), etcfPassword.getText().toString());
            }
        });
        // The button starts enabled so the first tap works; after that, the request callbacks are
        // what turn it back on.
        btnLogin.setEnabled(true);
        tvzc = (TextView) findViewById(R.id.tvzc);
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    /**
     * 失去焦点的点击处理逻辑
     *
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is examined, and the event is always handed on to super, so the tap
        // that hides the keyboard still reaches the view under it.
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
        // For example, a field at window position (40, 300) that is 600 wide and 120 high has
        // bounds 40..640 by 300..420. A tap at y = 450 returns true and hides the keyboard. The
        // comparisons are strict, so a tap exactly on an edge counts as outside.
        if ((v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // A null focus or a focused view that is not an EditText never hides the keyboard, so the
        // caller's v.getWindowToken() is reached only for a non-null field.
        return false;
    }

    private void hideKeyboard(IBinder token) {
        // With no window token there is no window to hide the keyboard from, so the call is
        // skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //展示底部搜索结果界面
    private void showListPopulWindow() {
        // The list is fetched and the window built only on the first call; later calls show the
        // same window and adapter again.
        if (listPopupWindow == null) {
            ArrayList<String> data = UserMrg.getEmailS();

            //新建一个ListPopupWindow
            listPopupWindow = new ListPopupWindow(this);
            //设置adapter
            listPopupWindow.setAdapter(new LogoListAdapter(listPopupWindow, RegisterActivityEN.this, data));

            //设置对齐的View
            listPopupWindow.setAnchorView(etPhone);
            // Non-modal, so the e-mail field keeps taking touches and typing while the list is
            // open.
            listPopupWindow.setModal(false);
            listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The clicked position indexes the same list that was given to the adapter, so
                    // the chosen entry replaces the field's text.
                    etPhone.setText(data.get(i));
                    listPopupWindow.dismiss();
                }
            });
        }
        listPopupWindow.show();
    }
}
