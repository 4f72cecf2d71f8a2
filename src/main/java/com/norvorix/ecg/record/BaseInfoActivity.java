/*
 * Edits the user's basic profile as six tappable rows: sex, birthday, height, weight, ABO blood
 * type and Rh. onCreate binds each row to a bottom dialog whose radio group or wheel writes the
 * chosen value as text into that row's TextView, then fills the rows from the static User fields.
 * Those TextViews are the only working copy of the edits. Leaving by the title bar back or the
 * system back calls updateUserInfo, which sends their text to LoginApi.updateInfo and, on a 200
 * result, copies it back into User and saves it. The sex choice also moves the start positions of
 * the height and weight wheels.
 */
package com.norvorix.ecg.record;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.LoginApi;
import com.norvorix.ecg.base.view.WheelDatePickerV1;
import com.norvorix.ecg.report.model.User;
import com.norvorix.ecg.user.UserMrg;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import me.shaohui.bottomdialog.BottomDialog;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本信息
 */
public class BaseInfoActivity extends BaseBusinessActivity {

    /**
     * Each rlXs row opens a dialog and its tvValueXs TextView shows the value. By the User field
     * each is saved to: Xs is sex, Xs1 birthday, Xs2 height, Xs3 weight, Xs4 ABO type and Xs5 Rh.
     */
    private RelativeLayout rlXs;
    private TextView tvValueXs;
    private RelativeLayout rlXs1;
    private TextView tvValueXs1;
    private RelativeLayout rlXs2;
    private TextView tvValueXs2;
    private RelativeLayout rlXs3;
    private TextView tvValueXs3;
    private RelativeLayout rlXs4;
    private TextView tvValueXs4;
    private RelativeLayout rlXs5;
    private TextView tvValueXs5;

    /**
     * Start values for the height and weight wheels, in centimetres and kilograms. The sex dialog
     * resets them to 170 and 65 for one choice and 160 and 60 for the other. They do not follow
     * the height or weight shown in the rows.
     */
    int defaultHeight = 170;
    int defaultWeight = 60;



    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    /**
     * Sets a translucent status bar with alpha 0. onCreate later sets an opaque primary-colour bar
     * on the same activity.
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_user_base);
        // The title bar back starts the upload and closes the screen at once. User is changed only
        // later, in onSuccess, if the server answers 200.
        setTitleBar("基本信息", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserInfo();
                activity.finish();

            }
        });
        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();



        rlXs = (RelativeLayout) findViewById(R.id.rlXs);
        tvValueXs = (TextView) findViewById(R.id.tvValueXs);
        rlXs1 = (RelativeLayout) findViewById(R.id.rlXs1);
        tvValueXs1 = (TextView) findViewById(R.id.tvValueXs1);
        rlXs2 = (RelativeLayout) findViewById(R.id.rlXs2);
        tvValueXs2 = (TextView) findViewById(R.id.tvValueXs2);
        rlXs3 = (RelativeLayout) findViewById(R.id.rlXs3);
        tvValueXs3 = (TextView) findViewById(R.id.tvValueXs3);
        rlXs4 = (RelativeLayout) findViewById(R.id.rlXs4);
        tvValueXs4 = (TextView) findViewById(R.id.tvValueXs4);
        rlXs5 = (RelativeLayout) findViewById(R.id.rlXs5);
        tvValueXs5 = (TextView) findViewById(R.id.tvValueXs5);

        // Sex picker: choosing either radio button writes the matching string to the row and
        // closes the dialog.
        rlXs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_sex1).setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        TextView cancel = v.findViewById(R.id.cancel_action);
                        RadioGroup rgSex=v.findViewById(R.id.rgSex);
                        RadioButton rbMan=v.findViewById(R.id.rbMan);
                        RadioButton rbWoMan=v.findViewById(R.id.rbWoMan);
                        // The button of the shown sex is preselected. While no sex is set, none
                        // is, so a tap on either one is a change and is taken.
                        if("女".equals(tvValueXs.getText().toString())){
                            rbWoMan.setChecked(true);
                        }else if(getString(R.string.ss122).equals(tvValueXs.getText().toString())){
                            rbMan.setChecked(true);
                        }
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                            }
                        });

                        // The listener is attached after the preselection above, so that
                        // setChecked does not fire it and close the dialog as soon as it opens.
                        rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                // Any checked id other than rbMan falls to the else branch. For
                                // example, choosing rbWoMan writes ss123 and makes the wheels
                                // start at 160 cm and 60 kg.
                                if (rgSex.getCheckedRadioButtonId() == R.id.rbMan) {
                                    tvValueXs.setText(getString(R.string.ss122));
                                    defaultHeight = 170;
                                    defaultWeight = 65;
                                } else {
                                    tvValueXs.setText(getString(R.string.ss123));
                                    defaultHeight = 160;
                                    defaultWeight = 60;
                                }
                                bottomDialog.dismiss();
                            }
                        });
                    }
                }).setDimAmount(0.6f).setHeight(DisplayUtil.dip2px(activity, 245)).show();
            }
        });
        // Birthday picker: a date wheel from 1898 to 2002 that starts on 1992. Confirming writes
        // the date to the row as year-month-day.
        rlXs1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_sex11).setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        WheelDatePickerV1 wheelPicker =  v.findViewById(R.id.wheel_date_picker);
                        wheelPicker.setAtmospheric(true);
                        wheelPicker.setCurved(true);
                        wheelPicker.setYearStart(1898);
                        wheelPicker.setYearEnd(2002);
                        wheelPicker.setSelectedYear(1992);
                        wheelPicker.setSelectedItemTextColor(Color.parseColor("#0E77E4"));
                        wheelPicker.setItemTextColor(Color.parseColor("#686868"));

                        TextView tvValue = v.findViewById(R.id.tvValue);
                        // This header text is fixed. It is not read from the row's current value
                        // or from the wheel.
                        tvValue.setText("1992年3月10日");
                        TextView cancel = v.findViewById(R.id.cancel_action);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                            }
                        });

                        TextView confirm = v.findViewById(R.id.cancel_action1);
                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Month and day are zero-padded to two digits, so year 1992, month
                                // 3, day 5 gives "1992-03-05" in the row and "1992年03月05日" in the
                                // header.
                                int y = wheelPicker.getCurrentYear();
                                String m;
                                if (wheelPicker.getCurrentMonth() < 10) {
                                    m = "0" + wheelPicker.getCurrentMonth();
                                } else {
                                    m = wheelPicker.getCurrentMonth() + "";
                                }
                                String d;
                                if (wheelPicker.getCurrentDay() < 10) {
                                    d = "0" + wheelPicker.getCurrentDay();
                                } else {
                                    d = wheelPicker.getCurrentDay() + "";
                                }

                                tvValueXs1.setText(y + "-" + m + "-" + d);
                                tvValue.setText(y + "年" + m + "月" + d + "日");
                                bottomDialog.dismiss();
                            }
                        });
                    }
                }).setDimAmount(0.6f).setHeight(DisplayUtil.dip2px(activity, 275)).show();
            }
        });
        // Height picker: a wheel of the values 110 to 250. The position is the offset from 110.
        rlXs2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_sex111).setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        WheelPicker wheelPicker = (WheelPicker) v.findViewById(R.id.wheel_time_picker_hour);
                        TextView tvUnit = v.findViewById(R.id.tvUnit);
                        tvUnit.setText("CM");

                        List data = new ArrayList();
                        // The loop yields 141 entries. "%02d" never pads them, since every value
                        // already has three digits.
                        for (int i = 110; i < 251; i++) {
                            data.add(String.format("%02d", i));
                        }
                        wheelPicker.setData(data);
                        // Position is defaultHeight minus 110, so 170 selects index 60.
                        // defaultHeight must stay between 110 and 250 to land on an entry.
                        wheelPicker.setSelectedItemPosition(defaultHeight - 110);
                        TextView cancel = v.findViewById(R.id.cancel_action);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                            }
                        });

                        TextView confirm = v.findViewById(R.id.cancel_action1);
                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();

                                // The number is added before the text is appended: position 65
                                // gives 110 + 65 = 175, then "175CM". updateUserInfo later cuts
                                // the text before its C.
                                tvValueXs2.setText(110 + wheelPicker.getCurrentItemPosition() + "CM");
                            }
                        });
                    }
                }).setDimAmount(0.6f).setHeight(DisplayUtil.dip2px(activity, 275)).show();
            }
        });
        // Weight picker: reuses the height layout with a wheel of the values 30 to 130 in
        // kilograms. It relabels the unit, the title and the tip.
        rlXs3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_sex111).setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        WheelPicker wheelPicker = (WheelPicker) v.findViewById(R.id.wheel_time_picker_hour);
                        TextView tvUnit = v.findViewById(R.id.tvUnit);
                        tvUnit.setText("KG");

                        List data = new ArrayList();
                        for (int i = 30; i < 131; i++) {
                            data.add(String.format("%02d", i));
                        }
                        wheelPicker.setData(data);
                        // defaultWeight 60 selects index 30. Values outside 30 to 130 fall off the
                        // 101-entry list.
                        wheelPicker.setSelectedItemPosition(defaultWeight - 30);
                        TextView cancel = v.findViewById(R.id.cancel_action);
                        TextView tvValue = v.findViewById(R.id.tvValue);
                        TextView tvtip = v.findViewById(R.id.tvtip);
                        tvtip.setText("您的真实体重");
                        tvValue.setText("体重");
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                            }
                        });

                        TextView confirm = v.findViewById(R.id.cancel_action1);
                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();

                                // Same mapping as height: position 35 gives 65KG. updateUserInfo
                                // later cuts the text before its K.
                                tvValueXs3.setText(30 + wheelPicker.getCurrentItemPosition() + "KG");

                            }
                        });
                    }
                }).setDimAmount(0.6f).setHeight(DisplayUtil.dip2px(activity, 275)).show();
            }
        });
        // Blood type picker: a four-entry wheel with an empty unit label. It always starts on
        // index 1, the second type, whatever the row shows.
        rlXs4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_sex1112).setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        WheelPicker wheelPicker = (WheelPicker) v.findViewById(R.id.wheel_time_picker_hour);
                        TextView tvUnit = v.findViewById(R.id.tvUnit);
                        tvUnit.setText("");

                        List data = new ArrayList();
                        String[] bloodTypes = new String[]{"A型","B型","AB型","O型"};
                        for (int i = 0; i < bloodTypes.length; i++) {
                            data.add(bloodTypes[i]);
                        }
                        wheelPicker.setData(data);
                        wheelPicker.setSelectedItemPosition(1);
                        TextView cancel = v.findViewById(R.id.cancel_action);
                        TextView tvValue = v.findViewById(R.id.tvValue);
                        TextView tvtip = v.findViewById(R.id.tvtip);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                            }
                        });

                        TextView confirm = v.findViewById(R.id.cancel_action1);
                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();

                                // The position must lie in 0 to 3 to index bloodTypes.
                                tvValueXs4.setText(""+bloodTypes[wheelPicker.getCurrentItemPosition()]);

                            }
                        });
                    }
                }).setDimAmount(0.6f).setHeight(DisplayUtil.dip2px(activity, 275)).show();
            }
        });
        // Rh picker: three radio buttons that map to positive, negative and uncertain strings. The
        // button for the row's current text is preselected.
        rlXs5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_sex0).setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        TextView cancel = v.findViewById(R.id.cancel_action);
                        RadioGroup rgSex=v.findViewById(R.id.rgSex);
                        RadioButton rbMan=v.findViewById(R.id.rbMan);
                        RadioButton rbWoMan=v.findViewById(R.id.rbWoMan);
                        RadioButton rbWoMan1=v.findViewById(R.id.rbWoMan1);
                        if("阴性 -".equals(tvValueXs5.getText().toString())){
                            rbWoMan.setChecked(true);
                        }else if("阳性 +".equals(tvValueXs5.getText().toString())){
                            rbMan.setChecked(true);
                        }else if("不确定".equals(tvValueXs5.getText().toString())){
                            rbWoMan1.setChecked(true);
                        }
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                            }
                        });

                        // As in the sex dialog, the listener is set after the preselection so that
                        // the dialog stays open until the user picks.
                        rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                // Each button writes a fixed string. These are the same strings
                                // matched above, so reopening the dialog preselects the last
                                // choice.
                                if (rgSex.getCheckedRadioButtonId() == R.id.rbMan) {
                                    tvValueXs5.setText("阳性 +");
                                } else if (rgSex.getCheckedRadioButtonId() == R.id.rbWoMan) {
                                    tvValueXs5.setText("阴性 -");
                                } else if (rgSex.getCheckedRadioButtonId() == R.id.rbWoMan1) {
                                    tvValueXs5.setText("不确定");
                                }
                                bottomDialog.dismiss();
                            }
                        });
                    }
                }).setDimAmount(0.6f).setHeight(DisplayUtil.dip2px(activity, 275)).show();
            }
        });

        // Rows are filled from User after the dialogs are bound. An empty or null User string
        // leaves the layout's text in place.
        if (!TextUtils.isEmpty(User.sex)) {
            tvValueXs.setText(User.sex);
        }
        if (!TextUtils.isEmpty(User.birsday)) {
            tvValueXs1.setText(User.birsday);
        }
        if (!TextUtils.isEmpty(User.abo)) {
            tvValueXs4.setText(User.abo);
        }
        if (!TextUtils.isEmpty(User.rh)) {
            tvValueXs5.setText(User.rh);
        }
        if (!TextUtils.isEmpty(User.height)) {
            // Height is stored without its unit, so "CM" is added back here. For example, "175" is
            // shown as "175CM".
            tvValueXs2.setText(User.height + "CM");
        }
        // Weight is shown with no emptiness check. It is read from a number, so for example 60
        // becomes "60KG".
        tvValueXs3.setText(User.weight + "KG");
    }

    /**
     * Sends the six row values to the server. Height and weight are cut just before their first C
     * or K, so "175CM" and "60KG" are sent as "175" and "60". This relies on those letters being
     * present in the row text.
     */
    private void updateUserInfo() {
        LoginApi.updateInfo(this, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // resultCode is read as a string and compared to "200". Any other code, or a
                    // body without that key, leaves User and the stored info unchanged.
                    JSONObject jsonObject = new JSONObject(s);
                    String resultCode = jsonObject.getString("resultCode");
                    if (resultCode.equals("200")) {
                        // The TextViews are read again here, when the response arrives, rather
                        // than when the request was sent.
                        User.sex = tvValueXs.getText().toString();
                        User.birsday = tvValueXs1.getText().toString();
                        User.abo = tvValueXs4.getText().toString();
                        User.rh = tvValueXs5.getText().toString();
                        // Stored values drop their units in the same way as the request: height
                        // stays a string and weight is parsed to an int. This matches how onCreate
                        // appends "CM" and "KG" when showing them.
                        User.height = tvValueXs2.getText().toString().substring(0,tvValueXs2.getText().toString().indexOf("C"));
                        User.weight = Integer.parseInt(tvValueXs3.getText().toString().substring(0,tvValueXs3.getText().toString().indexOf("K")));
                        // Persists the updated User fields. It runs only when the response code is
                        // 200.
                        UserMrg.saveInfo();
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged. Nothing is saved and the user
                    // is not told.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Failures are left to the library's default handling. The edits are then not
                // copied to User.
                super.onError(call, response, e);
            }
        }, null, tvValueXs1.getText().toString(), tvValueXs2.getText().toString().substring(0,tvValueXs2.getText().toString().indexOf("C")),null, tvValueXs.getText().toString(), null, tvValueXs3.getText().toString().substring(0,tvValueXs3.getText().toString().indexOf("K")), tvValueXs4.getText().toString(), tvValueXs5.getText().toString());
    }

    @Override
    public void onBackPressed() {
        // The system back starts the same upload as the title bar back, before the activity
        // finishes.
        updateUserInfo();
        super.onBackPressed();
    }
}
