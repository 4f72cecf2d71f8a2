/*
 * Signs a user in with an account name and password, then asks for camera and storage access
 * before opening MainActivity2. onCreate wires the views: the agreement row toggles the checkbox,
 * and the clear icon empties the account field. The account field is prefilled with the last saved
 * entry from UserMrg and offers all saved entries in a popup. The login button is enabled only
 * while the password field holds text, and its click handler checks the fields and the agreement
 * before calling LoginApi.login1 behind a progress dialog. A touch outside a focused EditText
 * hides the soft keyboard.
 */
package com.norvorix.ecg.doctor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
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
import com.norvorix.ecg.user.LogoListAdapter;
import com.norvorix.ecg.user.UserMrg;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.permissions.ActivityPermissionsListener;
import com.calnovo.baselibrary.permissions.PermissionsManager;
import com.calnovo.baselibrary.util.ToastUitl;
import com.calnovo.baselibrary.util.ToastUtils;
import com.calnovo.baselibrary.view.OnSmartClickListener;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class LoginActivity2 extends BaseBusinessActivity {
    public static final String TYPE = "TYPE";
    private EditText etPhone, etPassword;
    private Button btnLogin;
    private TextView tvXY, tvzc;
    private CheckBox xy;
    private LinearLayout llche;
    private ImageView ivShow;


    private int VERIFY_NUMBER = 60;

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    private KProgressHUD kProgressHUD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_en2);
        setStatusBar();
        etPhone = findViewById(R.id.etPhone);
        etPassword = findViewById(R.id.etPassword);

        btnLogin = findViewById(R.id.btnLogin);
        // Starts disabled; the password watcher below enables it once the password field has any
        // text, and the login callbacks re-enable it after a failure.
        btnLogin.setEnabled(false);
        tvXY = findViewById(R.id.tvXY);
        tvXY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity2.this, XYActivity.class));
            }
        });
        xy = findViewById(R.id.xy);
        llche = findViewById(R.id.llche);
        // The whole row acts as a larger tap target for the agreement checkbox; each tap flips its
        // checked state, which the login click reads before sending anything.
        llche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (xy.isChecked()) {
                    xy.setChecked(false);
                } else xy.setChecked(true);
            }
        });

        ivShow = findViewById(R.id.ivShow);
        ivShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the account field; the password field and the saved account list are
                // left as they are.
                etPhone.setText("");
            }
        });

        // Built once and reused for every login attempt. Cancellable lets the user close the
        // dialog with back; the request callbacks still run afterwards and dismiss it again.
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
                // Checks run in this order, and the first failure shows its own message and
                // returns: empty account, empty password, password length, unticked agreement.
                if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss211), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(etPassword.getText().toString())) {
                    ToastUtils.show(activity, getString(R.string.ss212), Toast.LENGTH_SHORT);
                    return;
                }

                // Only the length is tested here, and 6 to 20 characters inclusive pass: a
                // 5-character password is stopped, and so is a 21-character one.
                if ((etPassword.getText().toString().length()) < 6 || (etPassword.getText().toString().length() > 20)) {
                    ToastUtils.show(activity, "密码须在6到20位之间，只能是字母和数字", Toast.LENGTH_SHORT);
                    return;
                }
                if (!xy.isChecked()){
                    ToastUtils.show(activity, getString(R.string.ss188), Toast.LENGTH_SHORT);
                    return;
                }

                // The button stays disabled from here until a callback re-enables it, so repeated
                // taps cannot start a second request while one is pending. Note that login1 takes
                // the password before the account name.
                kProgressHUD.show();
                btnLogin.setEnabled(false);
                //登录接口
                LoginApi.login1(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Gson gson = new Gson();
                        kProgressHUD.dismiss();
                        // Gson returns null for an empty body, which falls into the else branch
                        // with the generic message. Success needs all three of these: a parsed
                        // bean, a resultCode string of exactly 200, and non-null resultData.
                        DocLogoBean docLogoBean = gson.fromJson(s, DocLogoBean.class);
                        if (docLogoBean != null && "200".equals(docLogoBean.resultCode) && docLogoBean.resultData != null) {
                            // The user is stored before permissions are asked, so it stays saved
                            // even when permissions are denied and the screen closes.
                            UserMrg.saveUserBean(docLogoBean.resultData);
                            PermissionsManager.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new ActivityPermissionsListener() {
                                @Override
                                public void onGranted(Activity activity) {
                                    // Finishing after starting MainActivity2 removes the login
                                    // screen, so back from the main screen does not return here.
                                    Intent intent = new Intent(LoginActivity2.this.activity, MainActivity2.class);
                                    LoginActivity2.this.activity.startActivity(intent);
                                    LoginActivity2.this.activity.finish();
                                }

                                @Override
                                public void onDenied(Activity activity) {
                                    // On denial the screen finishes without opening anything else.
                                    ToastUtils.show(LoginActivity2.this.activity, "权限被拒绝", Toast.LENGTH_SHORT);
                                    LoginActivity2.this.activity.finish();
                                }
                            });
                        } else {

                            // Shows the server's resultMsg when the reply parsed, otherwise the
                            // generic failure string, then restores the button so the user can
                            // retry.
                            ToastUitl.showToast(LoginActivity2.this.activity,
                                    docLogoBean != null ? docLogoBean.resultMsg : getString(R.string.ss199));
                            kProgressHUD.dismiss();
                            btnLogin.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A network or HTTP failure gets the same recovery as a rejected reply,
                        // but with no server message.
                        ToastUitl.showToast(LoginActivity2.this.activity, getString(R.string.ss199));
                        kProgressHUD.dismiss();
                        btnLogin.setEnabled(true);
                    }
                }, etPassword.getText().toString(), etPhone.getText().toString());

            }
        });

        // Read once here only to prefill the field. The click listener below reads the list again
        // on each tap, so whether the popup opens follows the current saved list.
        final ArrayList<String> emailS = UserMrg.getEmailS();
        etPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<String> emailS = UserMrg.getEmailS();
                // A tap opens the popup only when at least one saved entry exists; an empty or
                // null list does nothing.
                if (emailS != null && emailS.size() > 0) {
                    showListPopulWindow();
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
                // Enables login as soon as one character is typed and disables it when the field
                // is emptied; the length rules are left to the click handler.
                if (s.length() > 0) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
            }
        });
        if (emailS != null && emailS.size() > 0) {
            // Prefills with the last element: for a saved list [a, b, c] the field starts as c.
            etPhone.setText(emailS.get(emailS.size() - 1));
        }
        etPhone.setFocusable(true);
        etPhone.setFocusableInTouchMode(true);
        etPhone.requestFocus();
        // Focus goes to the account field, but the keyboard stays hidden on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        tvzc = findViewById(R.id.tvzc);
        tvzc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity2.this, ChangePasswordActivity.class));

            }
        });

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a gesture is examined, so a drag that began inside the field and ends
        // outside does not hide the keyboard. The event is always passed on to super, so the
        // tapped view still receives it.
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
        // Returns true only when the focused view is an EditText and the touch lies outside its
        // window bounds. For a field at left 40, top 200, 600 wide and 120 high, the box is
        // 40..640 by 200..320. A touch at (100, 250) keeps the keyboard and one at (100, 400)
        // hides it. The comparisons are strict, so a touch exactly on an edge counts as outside.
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
        // A view that is detached from the window has no token, and then nothing is hidden.
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was opened with SHOW_FORCED.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Created on first use and then reused, so its adapter keeps the list read at that moment.
     */
    ListPopupWindow listPopupWindow;

    private void showListPopulWindow() {
        if (listPopupWindow == null) {
            final ArrayList<String> emails = UserMrg.getEmailS();
            listPopupWindow = new ListPopupWindow(this);
            listPopupWindow.setAdapter(new LogoListAdapter(listPopupWindow, this, emails));
            listPopupWindow.setAnchorView(etPhone);
            // Non-modal, so touches outside the popup still reach the rest of the screen.
            listPopupWindow.setModal(false);
            listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes the same list that was given to the adapter, so the chosen
                    // row's text goes into the account field.
                    etPhone.setText(emails.get(position));
                    listPopupWindow.dismiss();
                }
            });

        }

        listPopupWindow.show();

    }


}
