/*
 * Loads six lifestyle answers from ShxgApi.get into six value rows, lets the user change each row
 * through its own bottom dialog, and sends all six back when the screen is left. The value
 * TextViews are the only store for the answers: the load writes into them, every dialog writes
 * into them, and updateUserInfo reads their text back out. The id field links the two ends. A
 * successful load sets it, and updateUserInfo then chooses update over add. Leaving the screen by
 * the title bar's back action or by the system back key takes the same save path.
 */
package com.norvorix.ecg.record;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.ShxgApi;
import com.norvorix.ecg.record.model.ShxgResultBean;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import me.shaohui.bottomdialog.BottomDialog;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 生活习惯编辑
 */
public class ShxgActivity extends BaseBusinessActivity {

    /**
     * Tap targets, one per answer. Each opens its own dialog layout, and that dialog writes only
     * into the value TextView with the matching suffix.
     */
    private RelativeLayout rlXs,rlXs1,rlXs2,rlXs3,rlXs4,rlXs5;
    /**
     * Current answer texts. Whatever these show at exit is what updateUserInfo sends, including
     * empty text for an answer that was never loaded or chosen.
     */
    private TextView tvValueXs,tvValueXs1,tvValueXs2,tvValueXs3,tvValueXs4,tvValueXs5;

    @Override
    public
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_shxg);

        // The back action saves and then finishes, matching onBackPressed, so both ways out send
        // the answers.
        setTitleBar("生活习惯",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserInfo();
                activity.finish();
            }
        });

        mCustomTitlebar.setLineGone();

        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();


        rlXs=(RelativeLayout) findViewById(R.id.rlXs);
        tvValueXs=(TextView) findViewById(R.id.tvValueXs);

        rlXs1=(RelativeLayout) findViewById(R.id.rlXs1);
        tvValueXs1=(TextView) findViewById(R.id.tvValueXs1);

        rlXs2=(RelativeLayout) findViewById(R.id.rlXs2);
        tvValueXs2=(TextView) findViewById(R.id.tvValueXs2);

        rlXs3=(RelativeLayout) findViewById(R.id.rlXs3);
        tvValueXs3=(TextView) findViewById(R.id.tvValueXs3);

        rlXs4=(RelativeLayout) findViewById(R.id.rlXs4);
        tvValueXs4=(TextView) findViewById(R.id.tvValueXs4);

        rlXs5=(RelativeLayout) findViewById(R.id.rlXs5);
        tvValueXs5=(TextView) findViewById(R.id.tvValueXs5);


        // The HUD cannot be cancelled, so it blocks the screen while the load runs. Each of the
        // two callbacks below dismisses it.
        kProgressHUD = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("正在获取").setCancellable(false).setAnimationSpeed(2).setWindowColor(Color.parseColor("#5BA2D6")).setDimAmount(0f);
        kProgressHUD.show();

        ShxgApi.get(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The body is parsed into ShxgResultBean, and the bean is checked for null before
                // any field is read.
                ShxgResultBean shxgResultBean = new Gson().fromJson(s, ShxgResultBean.class);
                // Rows are filled only when resultCode is the string "200" and resultData is
                // present. Otherwise they keep their layout text and id stays null, so a later
                // save goes through add instead of update.
                if (shxgResultBean!=null&&"200".equals(shxgResultBean.resultCode)&&shxgResultBean.resultData!=null){
                    // The id is kept as a string. Its being non-empty is the only thing
                    // updateUserInfo checks to pick update.
                    id =shxgResultBean.resultData.id+"";
                    tvValueXs.setText(shxgResultBean.resultData.threeMeals);
                    tvValueXs1.setText(shxgResultBean.resultData.taste);
                    tvValueXs2.setText(shxgResultBean.resultData.meatVegetable);
                    tvValueXs3.setText(shxgResultBean.resultData.smoke);
                    tvValueXs4.setText(shxgResultBean.resultData.drink);
                    tvValueXs5.setText(shxgResultBean.resultData.defecation);

                }

                // The HUD is dismissed whether or not the result held data.
                kProgressHUD.dismiss();

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);

                // On failure the rows and id are left untouched, so the user can still edit and
                // the save will use add.
                kProgressHUD.dismiss();
            }
        });

        rlXs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Each tap builds a new dialog, so nothing carries over between openings except
                // what the row's TextView already shows.
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_shxg)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                TextView cancel_action = (TextView) v.findViewById(R.id.cancel_action);
                                final RadioGroup rgSex = (RadioGroup) v.findViewById(R.id.rgSex);
                                final RadioButton rbMan = (RadioButton) v.findViewById(R.id.rbMan);
                                final RadioButton rbWoMan = (RadioButton) v.findViewById(R.id.rbWoMan);

                                // The current answer is pre-checked before the change listener is
                                // attached. Checking it here therefore neither rewrites the row
                                // nor closes the dialog. Text other than "是" or "否" leaves both
                                // buttons unchecked.
                                if ("否".equals(tvValueXs.getText().toString())){
                                    rbWoMan.setChecked(true);
                                }else if ("是".equals(tvValueXs.getText().toString())){
                                    rbMan.setChecked(true);
                                }

                                cancel_action.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });

                                rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        // rbMan maps to "是" and any other checked id to "否".
                                        // Picking an option writes and closes at once, since this
                                        // dialog has no confirm button. Only a change of the
                                        // checked button reaches this listener.
                                        if(rgSex.getCheckedRadioButtonId() == R.id.rbMan){
                                            tvValueXs.setText("是");

                                        }else {
                                            tvValueXs.setText("否");

                                        }
                                        bottomDialog.dismiss();

                                    }
                                });


                            }
                        })
                        .setDimAmount(0.6f)//设置灰色背景的深度
                        .setHeight(DisplayUtil.dip2px(activity,235))//设置BottomDialog高度
                        .show();//显示


            }
        });

        rlXs1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The six checkboxes start unchecked on every opening. The row's current text is
                // not parsed back into them.
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_shxg2)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                TextView cancel_action = (TextView) v.findViewById(R.id.cancel_action);
                                TextView confirm = (TextView) v.findViewById(R.id.cancel_action1);

                                final CheckBox rbMan = (CheckBox) v.findViewById(R.id.rbMan);
                                final CheckBox rbMan1 = (CheckBox) v.findViewById(R.id.rbMan1);
                                final CheckBox rbMan2 = (CheckBox) v.findViewById(R.id.rbMan2);
                                final CheckBox rbMan3 = (CheckBox) v.findViewById(R.id.rbMan3);
                                final CheckBox rbMan4 = (CheckBox) v.findViewById(R.id.rbMan4);
                                final CheckBox rbMan5 = (CheckBox) v.findViewById(R.id.rbMan5);

                                cancel_action.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });

                                confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();

                                        // Each checked box appends its label and a space, in box
                                        // order. For example, rbMan and rbMan2 checked give "饮食偏咸
                                        // 饮食辛辣 ", with the trailing space kept.
                                        String s="";
                                        if (rbMan.isChecked()) {
                                            s=s+"饮食偏咸 ";
                                        }
                                        if (rbMan1.isChecked()) {
                                            s=s+"喜好甜食 ";
                                        }
                                        if (rbMan2.isChecked()) {
                                            s=s+"饮食辛辣 ";
                                        }
                                        if (rbMan3.isChecked()) {
                                            s=s+"中油 ";
                                        }
                                        if (rbMan4.isChecked()) {
                                            s=s+"饮食清淡 ";
                                        }
                                        if (rbMan5.isChecked()) {
                                            s=s+"从不吃盐 ";
                                        }

                                        // With nothing checked, s stays empty and the row keeps
                                        // its old text, so this dialog cannot clear the answer.
                                        if (!TextUtils.isEmpty(s)){
                                            tvValueXs1.setText(s);
                                        }

                                    }
                                });


                            }
                        })
                        .setDimAmount(0.6f)//设置灰色背景的深度
                        .setHeight(DisplayUtil.dip2px(activity,275))//设置BottomDialog高度
                        .show();//显示

            }
        });

        rlXs2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_shxg3)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                // All three wheel dialogs share this shape. Only the option list
                                // and the starting position differ.
                                final WheelPicker wheelPicker =(WheelPicker) v.findViewById(R.id.wheel_time_picker_hour);
                                TextView tvUnit = (TextView) v.findViewById(R.id.tvUnit);
                                tvUnit.setText("");

                                List data = new ArrayList();
                                // The wheel data and the lookup array come from the same
                                // options, so the picker position indexes options directly. The
                                // loop bound must equal the array length of 5.
                                final String[] options = {"荤食主义","荤食为主","荤素均衡","素食主义","素食为主"};
                                for (int i = 0; i < 5; i++) {
                                    data.add(options[i]);
                                }
                                wheelPicker.setData(data);
                                // The wheel always opens on position 2, "荤素均衡", whatever the row
                                // currently shows.
                                wheelPicker.setSelectedItemPosition(2);

                                TextView cancel_action = (TextView) v.findViewById(R.id.cancel_action);
                                TextView tvValue = (TextView) v.findViewById(R.id.tvValue);
                                TextView tvtip = (TextView) v.findViewById(R.id.tvtip);


                                final TextView confirm = (TextView) v.findViewById(R.id.cancel_action1);

                                cancel_action.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });

                                confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                        // The wheel position indexes options directly. Position 0
                                        // writes "荤食主义" and position 4 writes "素食为主".
                                        tvValueXs2.setText(""+options[wheelPicker.getCurrentItemPosition()]);
                                    }
                                });

                            }
                        })
                        .setDimAmount(0.6f)//设置灰色背景的深度
                        .setHeight(DisplayUtil.dip2px(activity,275))//设置BottomDialog高度
                        .show();//显示

            }
        });


        rlXs3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_shxg4)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                final WheelPicker wheelPicker =(WheelPicker) v.findViewById(R.id.wheel_time_picker_hour);
                                TextView tvUnit = (TextView) v.findViewById(R.id.tvUnit);
                                tvUnit.setText("");

                                List data = new ArrayList();
                                // The loop bound of 4 must match the length of this array, because
                                // the picker position is used as an index into it.
                                final String[] options = {"从不","偶尔","经常","每天"};
                                for (int i = 0; i < 4; i++) {
                                    data.add(options[i]);
                                }
                                wheelPicker.setData(data);
                                // The wheel opens on position 1, "偶尔", regardless of the current
                                // answer.
                                wheelPicker.setSelectedItemPosition(1);

                                TextView cancel_action = (TextView) v.findViewById(R.id.cancel_action);
                                TextView tvValue = (TextView) v.findViewById(R.id.tvValue);
                                TextView tvtip = (TextView) v.findViewById(R.id.tvtip);

                                final TextView confirm = (TextView) v.findViewById(R.id.cancel_action1);

                                cancel_action.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });

                                confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                        // Confirm writes the option under the wheel. Cancel leaves
                                        // the row as it was.
                                        tvValueXs3.setText(""+options[wheelPicker.getCurrentItemPosition()]);
                                    }
                                });

                            }
                        })
                        .setDimAmount(0.6f)//设置灰色背景的深度
                        .setHeight(DisplayUtil.dip2px(activity,275))//设置BottomDialog高度
                        .show();//显示

            }
        });


        rlXs4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_shxg5)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                final WheelPicker wheelPicker =(WheelPicker) v.findViewById(R.id.wheel_time_picker_hour);
                                TextView tvUnit = (TextView) v.findViewById(R.id.tvUnit);
                                tvUnit.setText("");

                                List data = new ArrayList();
                                // Same four options as the previous wheel dialog, but the choice
                                // here goes into tvValueXs4.
                                final String[] options = {"从不","偶尔","经常","每天"};
                                for (int i = 0; i < 4; i++) {
                                    data.add(options[i]);
                                }
                                wheelPicker.setData(data);
                                // The wheel opens on position 1, "偶尔", as in the previous dialog.
                                wheelPicker.setSelectedItemPosition(1);

                                TextView cancel_action = (TextView) v.findViewById(R.id.cancel_action);
                                TextView tvValue = (TextView) v.findViewById(R.id.tvValue);
                                TextView tvtip = (TextView) v.findViewById(R.id.tvtip);


                                final TextView confirm = (TextView) v.findViewById(R.id.cancel_action1);

                                cancel_action.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });

                                confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                        // The picker position indexes options, and the result is
                                        // stored in tvValueXs4.
                                        tvValueXs4.setText(""+options[wheelPicker.getCurrentItemPosition()]);
                                    }
                                });

                            }
                        })
                        .setDimAmount(0.6f)//设置灰色背景的深度
                        .setHeight(DisplayUtil.dip2px(activity,275))//设置BottomDialog高度
                        .show();//显示

            }
        });

        rlXs5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_shxg6)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                TextView cancel_action = (TextView) v.findViewById(R.id.cancel_action);
                                final RadioGroup rgSex = (RadioGroup) v.findViewById(R.id.rgSex);
                                final RadioButton rbMan = (RadioButton) v.findViewById(R.id.rbMan);
                                final RadioButton rbWoMan = (RadioButton) v.findViewById(R.id.rbWoMan);
                                final RadioButton rbWoMan1 = (RadioButton) v.findViewById(R.id.rbWoMan1);

                                // The current answer pre-checks one of three buttons before the
                                // listener exists, so restoring it neither closes the dialog nor
                                // rewrites the row. The mapping is rbWoMan to "每日一次", rbMan to
                                // "一日多次" and rbWoMan1 to "多日一次".
                                if ("每日一次".equals(tvValueXs5.getText().toString())){
                                    rbWoMan.setChecked(true);
                                }else if ("一日多次".equals(tvValueXs5.getText().toString())){
                                    rbMan.setChecked(true);
                                }else if ("多日一次".equals(tvValueXs5.getText().toString())){
                                    rbWoMan1.setChecked(true);
                                }

                                cancel_action.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });

                                rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        // This reverses the pre-check mapping. A checked id that
                                        // matches none of the three leaves the text as it is, but
                                        // the dialog still closes.
                                        if(rgSex.getCheckedRadioButtonId() == R.id.rbMan){
                                            tvValueXs5.setText("一日多次");

                                        }else if(rgSex.getCheckedRadioButtonId() == R.id.rbWoMan){
                                            tvValueXs5.setText("每日一次");

                                        }else if(rgSex.getCheckedRadioButtonId() == R.id.rbWoMan1){
                                            tvValueXs5.setText("多日一次");

                                        }
                                        bottomDialog.dismiss();

                                    }
                                });


                            }
                        })
                        .setDimAmount(0.6f)//设置灰色背景的深度
                        .setHeight(DisplayUtil.dip2px(activity,275))//设置BottomDialog高度
                        .show();//显示

            }
        });

    }

    /**
     * Created and shown in onCreate, and shared by both load callbacks so that either one can
     * dismiss it.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Null until a load succeeds with data. It decides whether updateUserInfo sends add or update.
     */
    String id =null;

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    int defaultHeight = 170;

    int defaultWeight = 60;

    /**
     * Sends all six answers without waiting for a reply. Both callbacks ignore the response, and
     * the activity finishes right after this call.
     */
    private void updateUserInfo() {

        // TextUtils.isEmpty is true for null and for "". An id that was never set, or that came
        // back empty, sends add. If the screen is left before the load returns, id is still null
        // and add is sent too.
        if (TextUtils.isEmpty(id)){

            // Arguments are passed in the order Xs5, Xs4, Xs2, Xs3, Xs1, Xs, which is not the row
            // order. Reordering them changes which answer goes into which parameter.
            ShxgApi.add(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {


                }
            },tvValueXs5.getText().toString(),tvValueXs4.getText().toString(),tvValueXs2.getText().toString(),tvValueXs3.getText().toString(),tvValueXs1.getText().toString(),tvValueXs.getText().toString());

        }else {


            // The same six texts in the same order as add, with the loaded id placed in front.
            ShxgApi.update(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {


                }
            },id,tvValueXs5.getText().toString(),tvValueXs4.getText().toString(),tvValueXs2.getText().toString(),tvValueXs3.getText().toString(),tvValueXs1.getText().toString(),tvValueXs.getText().toString());
        }

    }

    @Override
    public void onBackPressed() {
        // The save request is started before super finishes the activity. Its reply is not
        // awaited.
        updateUserInfo();
        super.onBackPressed();
    }
}
