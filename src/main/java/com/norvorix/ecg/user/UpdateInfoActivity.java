/*
 * Shows and edits the signed-in user's profile: nickname, sex, birth date, residence, height and
 * weight. onCreate binds the rows, fills them from the static User fields, and gives each tappable
 * row a bottom dialog. Each dialog's OK button writes the chosen value back into that row's text
 * view as display text, with units such as "170CM" or "65KG". The view texts are the only working
 * state, and nothing is sent while editing. Pressing the system back button calls updateUserInfo,
 * which strips the units, sends the fields to LoginApi.updateInfo and, on a "200" result, copies
 * the texts into User and persists them through UserMrg.saveInfo.
 */
package com.norvorix.ecg.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.LoginApi;
import com.norvorix.ecg.base.view.WheelDatePickerV1;
import com.norvorix.ecg.base.view.wheelcity.WheelAreaPicker;
import com.norvorix.ecg.report.model.User;
import com.jaeger.library.StatusBarUtil;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.DisplayUtil;
import com.calnovo.baselibrary.view.ActionSheetDialog;

import java.util.ArrayList;
import java.util.List;

import me.shaohui.bottomdialog.BottomDialog;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfoActivity extends BaseBusinessActivity {
    private TextView tvques;
    private TextView tvValueques;
    private TextView tvupdate;
    private TextView tvAge;
    private TextView tvValueAge;
    private RelativeLayout rlAge;
    private TextView tvzz;
    private TextView tvValuezz;
    private RelativeLayout rlzz;
    private TextView tvDevice;
    private TextView tvValueDevice;
    private RelativeLayout rldevice;
    private TextView tvSex;
    private TextView tvValueSex;
    private RelativeLayout rlSex;
    private TextView tvXs;
    private TextView tvValueXs;
    private RelativeLayout rlXs;
    private TextView tvPhone;
    private TextView tvValupdate;
    private RelativeLayout rlName;
    private EditText etName;
    /**
     * Preselected values for the height and weight wheels. The sex dialog's OK button resets them
     * to 170/65 for the first option or 160/60 for the second, which only affects wheels opened
     * afterwards.
     */
    int defaultHeight = 170;
    int defaultWeight = 60;

    /**
     * Sheet listener for choosing a photo source. The sheet reports 1-based positions, so 1 opens
     * the image picker straight into the camera via the TAKE extra and 2 opens the gallery grid,
     * both with request code 1234.
     */
    ActionSheetDialog.OnSheetItemClickListener onSheetItemClickListener1 = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            if (which == 1) {
                Intent intent = new Intent(activity, ImageGridActivity.class);
                intent.putExtra("TAKE", true); // 是否是直接打开相机
                startActivityForResult(intent, 1234);
            }
            if (which == 2) {
                /**
                 * 选择照片
                 */
                Intent intent = new Intent(activity, ImageGridActivity.class);
                startActivityForResult(intent, 1234);
            }
        }
    };
    /**
     * Puts the chosen sex label into the sex row. which is 1-based, so which 1 maps to items[0].
     * It reads items at click time, so it sees the localized labels set in onCreate.
     */
    ActionSheetDialog.OnSheetItemClickListener onSheetItemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            tvValueSex.setText(items[which - 1]);
        }
    };
    /**
     * Default labels, replaced in onCreate with the localized ss122/ss123 strings, the same
     * strings the sex dialog writes into the row.
     */
    String[] items = new String[]{"男", "女"};
    String[] items1 = new String[]{"拍照", "相册"};

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0); // 设置状态栏全透明
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens, so the
        // focused name field stays in view.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_user_profile);
        items = new String[]{getString(R.string.ss122), getString(R.string.ss123)};
        // The title-bar back arrow only finishes the activity and does not go through
        // onBackPressed, so no update is sent from this path.
        setTitleBar(getString(R.string.ss102), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));

        mCustomTitlebar.setTitleBarDefaultStyle();

        etName = (EditText) findViewById(R.id.etName);
        rlSex = (RelativeLayout) findViewById(R.id.rlSex);
        tvValueSex = (TextView) findViewById(R.id.tvValueSex);
        rlAge = (RelativeLayout) findViewById(R.id.rlAge);
        tvAge = (TextView) findViewById(R.id.tvAge);
        tvValueAge = (TextView) findViewById(R.id.tvValueAge);
        rlzz = (RelativeLayout) findViewById(R.id.rlzz);
        tvzz = (TextView) findViewById(R.id.tvzz);
        tvValuezz = (TextView) findViewById(R.id.tvValuezz);
        rldevice = (RelativeLayout) findViewById(R.id.rldevice);
        tvDevice = (TextView) findViewById(R.id.tvDevice);
        tvValueDevice = (TextView) findViewById(R.id.tvValueDevice);
        rlXs = (RelativeLayout) findViewById(R.id.rlXs);
        tvXs = (TextView) findViewById(R.id.tvXs);
        tvValueXs = (TextView) findViewById(R.id.tvValueXs);
        // Sex row: opens a two-option bottom dialog. Confirming a choice also moves the height and
        // weight wheel defaults.
        rlSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is hosted by the activity's support fragment manager. The final local
                // lets the button listeners inside bindView dismiss it.
                final BottomDialog bottomDialog = BottomDialog.create(UpdateInfoActivity.this.getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_sex)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {


                                Button btnCancle = (Button) v.findViewById(R.id.btnCancle);
                                Button btnOk = (Button) v.findViewById(R.id.btnOk);
                                RadioGroup rgSex = (RadioGroup) v.findViewById(R.id.rgSex);
                                RadioButton rbMan = (RadioButton) v.findViewById(R.id.rbMan);
                                RadioButton rbWoMan = (RadioButton) v.findViewById(R.id.rbWoMan);
                                // The first option is preselected every time the dialog opens,
                                // whatever the row currently shows.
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
                                        // Any checked id other than rbMan takes the second branch,
                                        // setting the second label and the 160/60 defaults.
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
                        .setDimAmount(0.1f)     // Dialog window dim amount(can change window background color）, range：0 to 1.
                        .setHeight(DisplayUtil.dip2px(activity, 220))   // Dialog height
                        .show();


            }
        });

        // Birth date row: a wheel date picker limited to the years 1898 through 2002, opened on
        // 1992.
        rlAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final BottomDialog bottomDialog = BottomDialog.create(UpdateInfoActivity.this.getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_date_picker)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {

                                final WheelDatePickerV1 wheelPicker = (WheelDatePickerV1) v.findViewById(R.id.wheel_date_picker);

                                // Atmospheric and curved give the wheel its faded drum look. The
                                // two text colors set the selected row in black and the others in
                                // gray #686868.
                                wheelPicker.setAtmospheric(true);
                                wheelPicker.setCurved(true);
                                wheelPicker.setYearStart(1898);
                                wheelPicker.setYearEnd(2002);
                                wheelPicker.setSelectedYear(1992);
                                wheelPicker.setSelectedItemTextColor(Color.BLACK);
                                wheelPicker.setItemTextColor(Color.parseColor("#686868"));

                                Button btnCancle = (Button) v.findViewById(R.id.btnCancle);
                                Button btnOk = (Button) v.findViewById(R.id.btnOk);
                                btnCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Month and day are zero-padded to two digits so the text
                                        // is always year-MM-dd. For example, year 1992, month 3,
                                        // day 7 gives "1992-03-07".
                                        int year = wheelPicker.getCurrentYear();
                                        String month;
                                        String day;
                                        if (wheelPicker.getCurrentMonth() < 10) {
                                            month = "0" + wheelPicker.getCurrentMonth();
                                        } else {
                                            month = String.valueOf(wheelPicker.getCurrentMonth());
                                        }

                                        if (wheelPicker.getCurrentDay() < 10) {
                                            day = "0" + wheelPicker.getCurrentDay();
                                        } else {
                                            day = String.valueOf(wheelPicker.getCurrentDay());
                                        }

                                        tvValueAge.setText(year + "-" + month + "-" + day);
                                        bottomDialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setDimAmount(0.1f)     // Dialog window dim amount(can change window background color）, range：0 to 1.
                        .setHeight(DisplayUtil.dip2px(activity, 220))   // Dialog height
                        .show();


            }
        });
        // Residence row: a province/city wheel with the area column hidden, so only two levels are
        // chosen.
        rlzz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final BottomDialog bottomDialog = BottomDialog.create(UpdateInfoActivity.this.getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_city_picker)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {


                                final WheelAreaPicker wheelPicker = (WheelAreaPicker) v.findViewById(R.id.wheel_date_picker);
                                wheelPicker.hideArea();

                                Button btnCancle = (Button) v.findViewById(R.id.btnCancle);
                                Button btnOk = (Button) v.findViewById(R.id.btnOk);

                                btnCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // When province and city have the same name, only one copy
                                        // is shown, so province X with city X gives "X". Otherwise
                                        // they are joined with a space as "X Y".
                                        if (wheelPicker.getProvince().equals(wheelPicker.getCity())) {
                                            tvValuezz.setText(wheelPicker.getProvince());

                                        } else {
                                            tvValuezz.setText(wheelPicker.getProvince() + " " + wheelPicker.getCity());
                                        }

                                        bottomDialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setDimAmount(0.1f)     // Dialog window dim amount(can change window background color）, range：0 to 1.
                        .setHeight(DisplayUtil.dip2px(activity, 220))   // Dialog height
                        .show();


            }
        });
        // Height row: a number wheel in centimetres, with the unit label set to CM.
        rldevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final BottomDialog bottomDialog = BottomDialog.create(UpdateInfoActivity.this.getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_number_picker11)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {


                                final WheelPicker wheelPicker = (WheelPicker) v.findViewById(R.id.wheel_time_picker_hour);
                                TextView tvUnit = (TextView) v.findViewById(R.id.tvUnit);
                                tvUnit.setText("CM");
                                // Builds 141 entries, 110 to 250 inclusive. Wheel position p
                                // stands for height p + 110, which both the preselect step and the
                                // OK step rely on.
                                List<String> list = new ArrayList<>();
                                for (int i = 110; i < 251; i++) {
                                    list.add(String.format("%02d", i));
                                }
                                wheelPicker.setData(list);
                                // Maps the default height to its wheel position, e.g. 170 − 110 =
                                // 60, or 160 − 110 = 50 after choosing the second sex option.
                                wheelPicker.setSelectedItemPosition(defaultHeight - 110);
                                Button btnCancle = (Button) v.findViewById(R.id.btnCancle);
                                Button btnOk = (Button) v.findViewById(R.id.btnOk);

                                btnCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                        // The int addition runs before string concatenation, so
                                        // position 60 gives 60 + 110 = 170 and the text "170CM".
                                        // updateUserInfo later cuts this text at the first C.
                                        tvValueDevice.setText(wheelPicker.getCurrentItemPosition() + 110 + "CM");
                                    }
                                });
                            }
                        })
                        .setDimAmount(0.1f)     // Dialog window dim amount(can change window background color）, range：0 to 1.
                        .setHeight(DisplayUtil.dip2px(activity, 220))   // Dialog height
                        .show();


            }
        });
        // Weight row: the same number-wheel layout as height, with the unit label set to KG.
        rlXs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final BottomDialog bottomDialog = BottomDialog.create(UpdateInfoActivity.this.getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_number_picker11)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {


                                final WheelPicker wheelPicker = (WheelPicker) v.findViewById(R.id.wheel_time_picker_hour);
                                TextView tvUnit = (TextView) v.findViewById(R.id.tvUnit);
                                tvUnit.setText("KG");
                                List<String> list = new ArrayList<>();
                                // Builds 101 entries, 30 to 130 inclusive. Wheel position p stands
                                // for p + 30 kg.
                                for (int i = 30; i < 131; i++) {
                                    list.add(String.format("%02d", i));
                                }
                                wheelPicker.setData(list);
                                // Default 65 selects position 35, and default 60 selects position
                                // 30.
                                wheelPicker.setSelectedItemPosition(defaultWeight - 30);
                                Button btnCancle = (Button) v.findViewById(R.id.btnCancle);
                                Button btnOk = (Button) v.findViewById(R.id.btnOk);

                                btnCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                        // Position 35 becomes 35 + 30 = 65 and the text "65KG",
                                        // the form updateUserInfo parses back by cutting at the
                                        // first K.
                                        tvValueXs.setText(wheelPicker.getCurrentItemPosition() + 30 + "KG");
                                    }
                                });
                            }
                        })
                        .setDimAmount(0.1f)     // Dialog window dim amount(can change window background color）, range：0 to 1.
                        .setHeight(DisplayUtil.dip2px(activity, 220))   // Dialog height
                        .show();


            }
        });
        // Prefills the rows from the in-memory User fields. An empty or null value leaves the
        // layout's own text in place.
        if (!TextUtils.isEmpty(User.sex)) {
            tvValueSex.setText(User.sex);
        }
        if (!TextUtils.isEmpty(User.nickname)) {
            etName.setText(User.nickname);
        }
        if (!TextUtils.isEmpty(User.birsday)) {
            tvValueAge.setText(User.birsday);
        }
        if (!TextUtils.isEmpty(User.height)) {
            // Height is kept without its unit, so CM is appended here and removed again when
            // saving.
            tvValueDevice.setText(User.height + "CM");
        }


        // Weight is written with KG appended whatever its value. That K suffix is where
        // updateUserInfo cuts the text.
        tvValueXs.setText(User.weight + "KG");

    }

    /**
     * Sends the row texts to the server and, on success, mirrors them into User. Unit suffixes are
     * stripped by taking the text before the first C or K, so "170CM" becomes "170" and "65KG"
     * becomes "65".
     */
    private void updateUserInfo() {
        LoginApi.updateInfo(this, new StringCallback() {
                    @Override
                    public void onSuccess(String paramString, Call paramCall, Response paramResponse) {
                        try {
                            JSONObject j = new JSONObject(paramString);
                            // Only a resultCode of "200" updates User and the cache. Any other
                            // code leaves them unchanged, and malformed JSON is only logged.
                            if (j.getString("resultCode").equals("200")) {
                                // The texts are read from the views when the response arrives, not
                                // when the request was built.
                                User.nickname = etName.getText().toString();
                                User.sex = tvValueSex.getText().toString();
                                User.birsday = tvValueAge.getText().toString();
                                User.height = tvValueDevice.getText().toString().substring(0, tvValueDevice.getText().toString().indexOf("C"));
                                // Weight is stored as a number: "65KG" is cut to "65" and parsed
                                // to 65. Height stays a string.
                                User.weight = Integer.parseInt(tvValueXs.getText().toString().substring(0, tvValueXs.getText().toString().indexOf("K")));
                                // Writes the updated User fields to the cache, so UserMrg.initWork
                                // restores them on the next start.
                                UserMrg.saveInfo();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // Errors go only to the base callback; User and the cache are left as they
                    // were.
                    @Override
                    public void onError(Call paramCall, Response paramResponse, Exception paramException) {
                        super.onError(paramCall, paramResponse, paramException);
                    }
                }
                , tvValuezz.getText().toString()
                , tvValueAge.getText().toString()
                , tvValueDevice.getText().toString().substring(0, tvValueDevice.getText().toString().indexOf("C"))
                , etName.getText().toString()
                , tvValueSex.getText().toString()
                , null
                , tvValueXs.getText().toString().substring(0, tvValueXs.getText().toString().indexOf("K"))
                , null, null);
    }


    @Override
    public void onBackPressed() {
        // The update request starts before the screen closes. It runs asynchronously, so the
        // activity is already finishing while the response is pending.
        updateUserInfo();
        super.onBackPressed();
    }
}
