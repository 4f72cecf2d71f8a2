/*
 * Edits the heart-rate alarm settings kept in UserMrg: an on/off switch and upper and lower
 * limits. The switch is saved as soon as it changes, while limits picked in bottom wheel dialogs
 * only update the text views until Save writes both. With the switch off the pickers do not open
 * and Save closes without writing limits. AlertTool reads the same stored values when colouring
 * readings.
 */
package com.norvorix.ecg.hr;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.user.UserMrg;
import com.jaeger.library.StatusBarUtil;
import com.calnovo.baselibrary.util.DisplayUtil;
import com.calnovo.baselibrary.util.ToastUitl;

import java.util.ArrayList;
import java.util.List;

import me.shaohui.bottomdialog.BottomDialog;

public class SettingActivity extends BaseBusinessActivity{


    private RelativeLayout rl1;
    private RelativeLayout rl2;
    private TextView btSave;
    /**
     * Hold pending limits; their text comes from storage or the pickers, and only the Save handler
     * persists it.
     */
    private TextView etUp;
    private TextView etDown;
    private Switch switch1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);


        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);

        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTilte(getString(R.string.ss106));
        mCustomTitlebar.setTitleBarDefaultStyle();
        mCustomTitlebar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        switch1 = (Switch) findViewById(R.id.switch1);


        //初始化监听开关
        String isWarning = UserMrg.getisWarning();
        // An empty stored flag counts as on, matching AlertTool, which only disables alarms on
        // "0"; a value other than "0" or "1" leaves the layout's default state.
        if (TextUtils.isEmpty(isWarning)) {
            switch1.setChecked(true);
        }
        else {
            if ("1".equals(isWarning)){
                switch1.setChecked(true);
            }
            else if ("0".equals(isWarning)){
                switch1.setChecked(false);
            }
        }

        // Attached after the initial setChecked calls, so loading the stored state does not write
        // it back.
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Saved immediately, independent of the Save button, so leaving with back still
                // keeps the new switch state.
                UserMrg.saveisWarning(b);
            }
        });

        etUp = (TextView) findViewById(R.id.et_up);
        etDown = (TextView) findViewById(R.id.et_down);


        //获取静态储存的数据
        String warningUp = UserMrg.getWarningUp();
        String warningDown = UserMrg.getWarningDown();


        // Both limits are needed; otherwise the text views keep the layout's text.
        if ( (!TextUtils.isEmpty(warningUp)) && (!TextUtils.isEmpty(warningDown)) ){
            //非空则显示本地储存
            etUp.setText(warningUp);
            etDown.setText(warningDown);
        }

        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pickers open only while alarms are on.
                if (switch1.isChecked()) {
                    final BottomDialog bottomDialog = BottomDialog.create(activity.getSupportFragmentManager());
                    bottomDialog.setLayoutRes(R.layout.dialog_number_picker)
                            .setViewListener(new BottomDialog.ViewListener() {
                                @Override
                                public void bindView(View v) {
                                    final WheelPicker wheelPicker = (WheelPicker) v.findViewById(R.id.wheel_time_picker_hour);

                                    TextView tvUnit = v.findViewById(R.id.tvUnit);
                                    tvUnit.setText("");
                                    List<String> list = new ArrayList<String>();
                                    // 61 entries, 100 to 160; position 20 preselects 120 whatever
                                    // the current upper value is.
                                    for (int i = 100; i <= 160; i++) {
                                        list.add(String.valueOf(i));
                                    }
                                    wheelPicker.setData(list);
                                    wheelPicker.setSelectedItemPosition(20);
                                    Button btnCancle = v.findViewById(R.id.btnCancle);
                                    btnCancle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            bottomDialog.dismiss();
                                        }
                                    });
                                    Button btnOk = v.findViewById(R.id.btnOk);
                                    btnOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            bottomDialog.dismiss();
                                            // The value is rebuilt as 100 plus the wheel index,
                                            // mirroring the list start: index 20 gives 120, so a
                                            // change to the loop start must be matched here.
                                            etUp.setText("" + (100 + wheelPicker.getCurrentItemPosition() ));
                                        }
                                    });
                                }
                            }).setDimAmount(0.1f).setHeight(DisplayUtil.dip2px(activity, 220)).show();
                }
            }
        });


        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switch1.isChecked()) {
                    final BottomDialog bottomDialog = BottomDialog.create(activity.getSupportFragmentManager());
                    bottomDialog.setLayoutRes(R.layout.dialog_number_picker)
                            .setViewListener(new BottomDialog.ViewListener() {
                                @Override
                                public void bindView(View v) {
                                    final WheelPicker wheelPicker = (WheelPicker) v.findViewById(R.id.wheel_time_picker_hour);

                                    TextView tvUnit = v.findViewById(R.id.tvUnit);
                                    tvUnit.setText("");
                                    List<String> list = new ArrayList<String>();
                                    // 21 entries, 40 to 60; position 10 preselects 50.
                                    for (int i = 40; i <= 60; i++) {
                                        list.add(String.valueOf(i));
                                    }
                                    wheelPicker.setData(list);
                                    wheelPicker.setSelectedItemPosition(10);
                                    Button btnCancle = v.findViewById(R.id.btnCancle);
                                    btnCancle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            bottomDialog.dismiss();
                                        }
                                    });
                                    Button btnOk = v.findViewById(R.id.btnOk);
                                    btnOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            bottomDialog.dismiss();
                                            // 40 plus the index mirrors the list start: index 10
                                            // gives 50. Since this range tops out at 60 and the
                                            // upper range starts at 100, picked limits always keep
                                            // lower below upper.
                                            etDown.setText("" + (40+wheelPicker.getCurrentItemPosition()));
                                        }
                                    });
                                }
                            }).setDimAmount(0.1f).setHeight(DisplayUtil.dip2px(activity, 220)).show();
                }
            }
        });


        btSave = findViewById(R.id.bt_save);
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With alarms off, no limits are written; the toast still reports success and the
                // screen closes.
                if (!switch1.isChecked()) {
                    ToastUitl.showToast(activity,"保存成功");
                    finish();
                    return;
                }

                // Both limits must be non-empty before either is stored; AlertTool later parses
                // them as integers.
                if ( (!TextUtils.isEmpty( etUp.getText().toString() )) && (!TextUtils.isEmpty(etDown.getText().toString())) ){
                    UserMrg.saveWarningUp(etUp.getText().toString());
                    UserMrg.saveWarningDown(etDown.getText().toString());
                    ToastUitl.showToast(activity,"保存成功");
                    finish();
                }
                else {
                    // The screen stays open so the user can pick the missing limit.
                    ToastUitl.showToast(activity,"请填写报警值");
                }
            }
        });


    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }


}
