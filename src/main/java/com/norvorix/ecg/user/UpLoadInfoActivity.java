/*
 * Collects the user's profile on one screen: name, sex, birth date, height and weight. Each value
 * except the name is chosen in its own bottom dialog and shown as text in a row. Submit checks
 * that every value is set, copies them into the static User fields, and sends them with
 * LoginApi.updateInfo. A "200" reply saves the info locally and asks for the camera; if it is
 * granted, the main screen and a scan screen are opened and this one is closed. The sex choice
 * also sets the starting rows of the height and weight wheels, and Back sends the user to the home
 * screen instead of closing.
 */
package com.norvorix.ecg.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.norvorix.ecg.MainActivity;
import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.LoginApi;
import com.norvorix.ecg.base.view.WheelDatePickerV1;
import com.norvorix.ecg.bind.CustomCaptureActivity1;
import com.norvorix.ecg.report.model.User;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.permissions.ActivityPermissionsListener;
import com.calnovo.baselibrary.permissions.PermissionsManager;
import com.calnovo.baselibrary.util.DisplayUtil;
import com.calnovo.baselibrary.util.ToastUitl;
import com.calnovo.baselibrary.util.ToastUtils;
import com.calnovo.baselibrary.view.ActionSheetDialog;

import java.util.ArrayList;
import java.util.List;

import me.shaohui.bottomdialog.BottomDialog;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadInfoActivity extends BaseBusinessActivity {

    private RelativeLayout rlSex;
    private TextView tvValueSex;
    private RelativeLayout rlAge;
    private TextView tvValueAge;
    private RelativeLayout rlzz;
    private TextView tvValuezz;
    private RelativeLayout rltz;
    private TextView tvtz;
    private TextView tvValuetz;
    private Button btnNext;
    /**
     * Read only by onSheetItemClickListener, which takes a 1-based position.
     */
    String[] items = {"男", "女"};
    private KProgressHUD kProgressHUD;
    private RelativeLayout rlname;
    private EditText etName;
    /**
     * These are the starting values for the height and weight wheels. They stay at 170 and 60
     * until the sex dialog's OK changes them.
     */
    int defaultHeight = 170;
    int defaultWeight = 60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        setTitleBarTrans(getString(R.string.ss102));
        setStatusBarImg();
        mCustomTitlebar.setTitle_textColor(Color.parseColor("#333333"));
        mCustomTitlebar.setTitleTextSize(getResources().getInteger(R.integer.title_text_size));
        rlSex = (RelativeLayout) findViewById(R.id.rlSex);
        tvValueSex = (TextView) findViewById(R.id.tvValueSex);
        rlAge = (RelativeLayout) findViewById(R.id.rlAge);
        tvValueAge = (TextView) findViewById(R.id.tvValueAge);
        rlzz = (RelativeLayout) findViewById(R.id.rlzz);
        tvValuezz = (TextView) findViewById(R.id.tvValuezz);
        btnNext = (Button) findViewById(R.id.btnNext);
        rltz = (RelativeLayout) findViewById(R.id.rltz);
        tvtz = (TextView) findViewById(R.id.tvtz);
        tvValuetz = (TextView) findViewById(R.id.tvValuetz);
        rlname = (RelativeLayout) findViewById(R.id.rlname);
        etName = (EditText) findViewById(R.id.etName);

        // A new dialog is built on every tap. The male button is checked each time it opens,
        // whatever was picked before.
        rlSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_sex)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                Button btnCancle = v.findViewById(R.id.btnCancle);
                                Button btnOk = v.findViewById(R.id.btnOk);
                                final RadioGroup rgSex = v.findViewById(R.id.rgSex);
                                final RadioButton rbMan = v.findViewById(R.id.rbMan);
                                RadioButton rbWoMan = v.findViewById(R.id.rbWoMan);

                                rbMan.setChecked(true);
                                btnCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The chosen sex sets both the label and the wheel
                                        // defaults. For example, picking female gives 160 and 60,
                                        // so the height wheel later opens on index 160 - 110 = 50,
                                        // the row "160".
                                        if (rgSex.getCheckedRadioButtonId() == R.id.rbMan) {
                                            tvValueSex.setText(getString(R.string.ss122));
                                            defaultHeight = 170;
                                            defaultWeight = 65;
                                        } else {
                                            tvValueSex.setText(getString(R.string.ss123));
                                            defaultHeight = 160;
                                            defaultWeight = 60;
                                        }
                                        bottomDialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setDimAmount(0.1f)
                        .setHeight(DisplayUtil.dip2px(activity, 220))
                        .show();
            }
        });
        rlAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                // The year range (1898 to 2002) and the preselected year 1992 are fixed here; the
                // month and day start wherever the picker itself puts them.
                bottomDialog.setLayoutRes(R.layout.dialog_date_picker)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                final WheelDatePickerV1 wheelPicker = v.findViewById(R.id.wheel_date_picker);
                                wheelPicker.setAtmospheric(true);
                                wheelPicker.setCurved(true);
                                wheelPicker.setYearStart(1898);
                                wheelPicker.setYearEnd(2002);
                                wheelPicker.setSelectedYear(1992);
                                wheelPicker.setSelectedItemTextColor(Color.BLACK);
                                wheelPicker.setItemTextColor(Color.parseColor("#686868"));
                                Button btnCancle = v.findViewById(R.id.btnCancle);
                                Button btnOk = v.findViewById(R.id.btnOk);

                                btnCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Month and day are padded to two digits. For example,
                                        // year 1992, month 3 and day 7 give "1992-03-07", the text
                                        // that is later sent as the birthday.
                                        int currentYear = wheelPicker.getCurrentYear();
                                        String month = wheelPicker.getCurrentMonth() < 10 ? "0" + wheelPicker.getCurrentMonth() : String.valueOf(wheelPicker.getCurrentMonth());
                                        String day = wheelPicker.getCurrentDay() < 10 ? "0" + wheelPicker.getCurrentDay() : String.valueOf(wheelPicker.getCurrentDay());
                                        tvValueAge.setText(currentYear + "-" + month + "-" + day);
                                        bottomDialog.dismiss();
                                    }
                                });

                            }
                        })
                        .setDimAmount(0.1f)
                        .setHeight(DisplayUtil.dip2px(activity, 220))
                        .show();

            }
        });
        rlzz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_number_picker11)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                WheelPicker wheelPicker = v.findViewById(R.id.wheel_time_picker_hour);
                                final List<String> data = new ArrayList<>();
                                // The list holds 110 to 250, which is 141 entries, so a value's
                                // index is value - 110. With defaultHeight 170, row 60 is
                                // selected.
                                for (int i = 110; i < 251; i++) {
                                    data.add(String.valueOf(i));
                                }
                                wheelPicker.setData(data);
                                wheelPicker.setSelectedItemPosition(defaultHeight - 110);
                                Button btnCancle = v.findViewById(R.id.btnCancle);
                                Button btnOk = v.findViewById(R.id.btnOk);
                                btnCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The "CM" suffix is added here and cut off again by the
                                        // indexOf("C") in the submit handler.
                                        tvValuezz.setText(data.get(wheelPicker.getCurrentItemPosition()) + "CM");
                                        bottomDialog.dismiss();
                                    }
                                });

                            }
                        })
                        .setDimAmount(0.1f)
                        .setHeight(DisplayUtil.dip2px(activity, 220))
                        .show();

            }
        });
        rltz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_tz_picker)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                WheelPicker wheelPicker = v.findViewById(R.id.wheel_time_picker_hour);
                                final List<String> data = new ArrayList<>();
                                // The list holds 30 to 130, which is 101 entries, so a value's
                                // index is value - 30. With defaultWeight 65, row 35 is selected.
                                for (int i = 30; i < 131; i++) {
                                    data.add(String.valueOf(i));
                                }
                                wheelPicker.setData(data);
                                wheelPicker.setSelectedItemPosition(defaultWeight - 30);
                                Button btnCancle = v.findViewById(R.id.btnCancle);
                                Button btnOk = v.findViewById(R.id.btnOk);
                                btnCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        bottomDialog.dismiss();
                                    }
                                });
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The "KG" suffix is added here and cut off again by the
                                        // indexOf("K") in the submit handler.
                                        tvValuetz.setText(data.get(wheelPicker.getCurrentItemPosition()) + "KG");
                                        bottomDialog.dismiss();
                                    }
                                });

                            }
                        })
                        .setDimAmount(0.1f)
                        .setHeight(DisplayUtil.dip2px(activity, 220))
                        .show();

            }
        });
        // The spinner is built once and shown only while the update request runs.
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.ss150))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0.5f);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The nested checks run in this order: name, birth date, sex, height, weight. A
                // row whose text still equals the ss118 string counts as unset, and each else
                // branch further down shows the message for its own check.
                if (!TextUtils.isEmpty(etName.getText().toString())) {
                    if (!getString(R.string.ss118).equals(tvValueAge.getText().toString())) {
                        if (!getString(R.string.ss118).equals(tvValueSex.getText().toString())) {
                            if (!getString(R.string.ss118).equals(tvValuezz.getText().toString())) {
                                if (!getString(R.string.ss118).equals(tvValuetz.getText().toString())) {
                                    kProgressHUD.show();
                                    // The values are written to User's static fields before the
                                    // request is made, so they stay there even if the request
                                    // fails.
                                    User.nickname = etName.getText().toString();
                                    User.sex = tvValueSex.getText().toString();
                                    User.birsday = tvValueAge.getText().toString();
                                    // The digits before the first "C" become the height string, so
                                    // "172CM" gives "172". The weight is parsed to an int the same
                                    // way, so "58KG" gives 58.
                                    User.height = tvValuezz.getText().toString().substring(0, tvValuezz.getText().toString().indexOf("C"));
                                    User.weight = Integer.parseInt(tvValuetz.getText().toString().substring(0, tvValuetz.getText().toString().indexOf("K")));

                                    // The collected values go in from the User fields; all other
                                    // argument slots get null.
                                    LoginApi.updateInfo(UpLoadInfoActivity.this, new StringCallback() {
                                        @Override
                                        public void onSuccess(String s, Call call, Response response) {
                                            kProgressHUD.dismiss();
                                            try {
                                                JSONObject jsonObject = new JSONObject(s);
                                                // optString returns an empty string when resultCode
                                                // is missing, so only an explicit "200" counts as
                                                // success.
                                                String code = jsonObject.optString("resultCode");
                                                if (TextUtils.equals(code, "200")) {
                                                    // The info is saved before the camera request, so it
                                                    // is kept even if the permission is then denied.
                                                    UserMrg.saveInfo();
                                                    //去绑定
                                                    PermissionsManager.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, new ActivityPermissionsListener() {
                                                        public void onGranted(Activity activity) {
                                                            Intent intent = new Intent(UpLoadInfoActivity.this.activity, CustomCaptureActivity1.class);
                                                            // The patient's main screen goes under the scan, so a finished scan leaves the patient there.
                                                            UpLoadInfoActivity.this.activity.startActivities(new Intent[]{new Intent(UpLoadInfoActivity.this.activity, MainActivity.class), intent});
                                                            UpLoadInfoActivity.this.activity.finish();

                                                        }

                                                        // On denial the user stays on this screen with the
                                                        // spinner already dismissed; tapping Next again
                                                        // sends the update again.
                                                        public void onDenied(Activity activity) {
                                                            ToastUtils.show(UpLoadInfoActivity.this.activity, getString(R.string.ss145), Toast.LENGTH_SHORT);
                                                        }
                                                    });
                                                } else {
                                                    ToastUitl.showToast(activity, getString(R.string.ss160));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                ToastUtils.show(activity, getString(R.string.ss160), Toast.LENGTH_SHORT);
                                                kProgressHUD.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onError(Call call, Response response, Exception e) {
                                            super.onError(call, response, e);
                                            ToastUtils.show(activity, getString(R.string.ss160), Toast.LENGTH_SHORT);
                                            kProgressHUD.dismiss();
                                        }
                                    }, null, User.birsday, User.height, User.nickname, User.sex, null, String.valueOf(User.weight), null, null);

                                } else {
                                    ToastUtils.show(activity, R.string.ss159, Toast.LENGTH_SHORT);
                                }
                            } else {
                                ToastUtils.show(activity, R.string.ss158, Toast.LENGTH_SHORT);

                            }
                        } else {
                            ToastUtils.show(activity, R.string.ss157, Toast.LENGTH_SHORT);

                        }
                    } else {
                        ToastUtils.show(activity, R.string.ss156, Toast.LENGTH_SHORT);

                    }
                } else {
                    ToastUtils.show(activity, getString(R.string.ss155), Toast.LENGTH_SHORT);

                }

            }
        });
    }

    /**
     * which is 1-based, so 1 selects items[0] and 2 selects items[1].
     */
    ActionSheetDialog.OnSheetItemClickListener onSheetItemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            tvValueSex.setText(items[which - 1]);
        }
    };

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent is ignored. Otherwise the "data" extra, if present, replaces the
        // height row's text exactly as it is.
        if (data == null)
            return;
        if (data.getStringExtra("data") != null) {
            Log.d("debug", "onActivityResult: " + data.getStringExtra("data"));
            tvValuezz.setText(data.getStringExtra("data"));
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so Back does not finish this activity. The home screen is brought
        // up instead, and this screen stays in its task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
}
