/*
 * Screen where the signed-in doctor edits their profile. onCreate fills the fields from the shared
 * User.userBean and wires each row to a picker, a bottom dialog or another screen. A new avatar
 * goes through TakePhoto (gallery or camera, then crop) into takeSuccess, which uploads the file
 * and keeps the returned URL in icon. The save button sends every field to
 * LoginApi.updateUserInfo; only a "200" reply copies the same values into User.userBean, persists
 * them with UserMrg and closes the screen. TakePhoto needs its lifecycle hooks (onCreate,
 * onSaveInstanceState, onActivityResult, permission results) forwarded from this activity.
 */
package com.norvorix.ecg.doctor;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.LoginApi;
import com.norvorix.ecg.base.view.WheelDatePickerV1;
import com.norvorix.ecg.record.PhotoBean;
import com.norvorix.ecg.record.SRActivity;
import com.norvorix.ecg.report.model.User;
import com.norvorix.ecg.user.UserMrg;
import com.blankj.utilcode.util.LogUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.DisplayUtil;
import com.calnovo.baselibrary.util.ToastUitl;
import com.calnovo.baselibrary.view.ActionSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.shaohui.bottomdialog.BottomDialog;

import okhttp3.Call;
import okhttp3.Response;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生设置信息
 * */
public class DocInfoActivity extends BaseBusinessActivity implements TakePhoto.TakeResultListener, InvokeListener {

    /**
     * Indexed by onSheetItemClickListener as which - 1, because the sheet numbers its items from
     * 1: item 1 maps to index 0 and item 2 to index 1.
     */
    String[] items = {"\u7537", "\u5973"}; //男女

    /**
     * Set by the sex dialog's OK button: 170 and 65 when the first radio button is checked, 160
     * and 60 otherwise.
     */
    int defaultHeight = 170;
    int defaultWeight = 60;

    private Button btnNext;

    private EditText etName;
    private TextView tvSex;
    private ImageView ivRight;
    private RelativeLayout rlPhone;
    private RelativeLayout rlSex;
    private RelativeLayout rlzz;
    private RelativeLayout rlAge;
    private RelativeLayout rlAge1;
    private RelativeLayout rlAge11;
    private RelativeLayout rltz;
    private RelativeLayout rlname;
    private TextView tvPhone;
    private TextView tvzz;
    private TextView tvAge;
    private TextView tvAge1;
    private TextView tvAge11;
    private TextView tvtz;
    private TextView tvname;
    /**
     * Shows the avatar image, not a phone number. It is loaded from headIon in onCreate, from the
     * picked file in takeSuccess, and from icon again in uploadFailed.
     */
    private SimpleDraweeView tvValuePhone;
    private TextView tvValueSex;
    /**
     * Holds the phone number; refreshed from User.userBean in onResume and sent and saved as
     * phone.
     */
    private TextView tvValuezz;
    /**
     * Holds the department, sent and saved as hospitalDepartments.
     */
    private TextView tvValueAge;
    /**
     * Holds the chosen title from the rlAge1 picker, sent and saved as competent.
     */
    private TextView tvValueAge1;
    /**
     * Holds the free text returned by SRActivity, sent and saved as goodAtDisease.
     */
    private TextView tvValueAge11;
    /**
     * Shows agentName, the hospital chosen in the rltz picker or loaded from the profile.
     */
    private TextView tvValuetz;
    /**
     * Either "1" or "2"; starts as "1", is replaced by the stored profile value in onCreate and by
     * the sex dialog, and is sent as it stands.
     */
    String sex = "1";
    /**
     * Avatar URL. It starts as User.userBean.headIon and changes only on a successful upload, so
     * the save button refuses to run while it is empty.
     */
    String icon = null;
    /**
     * agentId and agentName are copied from User.userBean in onCreate and replaced together when a
     * hospital is confirmed, so they describe the same list entry.
     */
    String agentId;
    String agentName;

    /**
     * Built near the end of onCreate; shown while the save request runs and dismissed in both its
     * success and error callbacks.
     */
    private KProgressHUD kProgressHUD;

    ActionSheetDialog.OnSheetItemClickListener onSheetItemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            // which is 1-based, hence the - 1.
            tvValueSex.setText(items[which - 1]);

        }
    };

    /**
     * Created lazily by getTakePhoto; every lifecycle forward and every pick goes through that
     * getter.
     */
    private TakePhoto takePhoto;
    /**
     * Kept only when a permission check answers WAIT, so onRequestPermissionsResult can resume
     * that pending TakePhoto call.
     */
    private InvokeParam invokeParam;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets TakePhoto store its own state before the activity state is saved; onCreate hands
        // the same Bundle back to it.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first so TakePhoto can handle its own gallery, camera and crop results and
        // report through takeSuccess, takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the SRActivity opened from rlAge11. When the user backs out, data is
        // null and the previous text stays.
        if (requestCode == 1) {
            if (data != null) {
                String value = data.getStringExtra("value");
                tvValueAge11.setText(value);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Creates the TakePhoto instance on first use and gives it the saved Bundle, so a capture
        // or crop begun before the activity was recreated can finish.
        getTakePhoto().onCreate(savedInstanceState);//必须调用此方法
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info2);
        setTitleBar("\u4e2a\u4eba\u4fe1\u606f", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's back action closes the screen without saving anything.
                activity.finish();
            }
        });
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();
        rlPhone = (RelativeLayout) findViewById(R.id.rlPhone);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        ivRight = (ImageView) findViewById(R.id.ivRight);
        tvValuePhone = (SimpleDraweeView) findViewById(R.id.tvValuePhone);
        rlname = (RelativeLayout) findViewById(R.id.rlname);
        tvname = (TextView) findViewById(R.id.tvname);
        etName = (EditText) findViewById(R.id.etName);
        rlSex = (RelativeLayout) findViewById(R.id.rlSex);
        tvSex = (TextView) findViewById(R.id.tvSex);
        tvValueSex = (TextView) findViewById(R.id.tvValueSex);
        rlzz = (RelativeLayout) findViewById(R.id.rlzz);
        tvzz = (TextView) findViewById(R.id.tvzz);
        tvValuezz = (TextView) findViewById(R.id.tvValuezz);
        rltz = (RelativeLayout) findViewById(R.id.rltz);
        tvtz = (TextView) findViewById(R.id.tvtz);
        tvValuetz = (TextView) findViewById(R.id.tvValuetz);
        rlAge = (RelativeLayout) findViewById(R.id.rlAge);
        tvAge = (TextView) findViewById(R.id.tvAge);
        tvValueAge = (TextView) findViewById(R.id.tvValueAge);
        rlAge1 = (RelativeLayout) findViewById(R.id.rlAge1);
        tvAge1 = (TextView) findViewById(R.id.tvAge1);
        tvValueAge1 = (TextView) findViewById(R.id.tvValueAge1);
        rlAge11 = (RelativeLayout) findViewById(R.id.rlAge11);
        tvAge11 = (TextView) findViewById(R.id.tvAge11);
        tvValueAge11 = (TextView) findViewById(R.id.tvValueAge11);
        btnNext = (Button) findViewById(R.id.btnNext);
        //保存信息按钮
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // icon is empty when the profile had no headIon and no upload has succeeded yet,
                // so an avatar is required before saving.
                if (TextUtils.isEmpty(icon)) {
                    ToastUitl.showToast(activity, "\u8bf7\u91cd\u65b0\u4e0a\u4f20\u5934\u50cf\u540e\uff0c\u518d\u8bd5");
                    return;
                }
                // The HUD is cancellable, so the user can hide it while the request is still
                // running; the callbacks still run afterwards.
                kProgressHUD.show();
                // Arguments are positional after the callback: agentId, title, specialty, icon,
                // department, uid, name, phone, sex. Their order must match
                // LoginApi.updateUserInfo.
                LoginApi.updateUserInfo(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        kProgressHUD.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Only the string "200" counts as success. A missing resultCode makes
                            // getString throw, which the catch below turns into the retry toast.
                            if (jsonObject.getString("resultCode").equals("200")) {
                                // The same widget values that were sent are written into the
                                // shared profile, so other screens reading User.userBean see them
                                // at once.
                                User.userBean.agentId = agentId;
                                User.userBean.agentName = agentName;
                                User.userBean.competent = tvValueAge1.getText().toString();
                                User.userBean.goodAtDisease = tvValueAge11.getText().toString();
                                User.userBean.headIon = icon;
                                User.userBean.hospitalDepartments = tvValueAge.getText().toString();
                                User.userBean.name = etName.getText().toString();
                                User.userBean.phone = tvValuezz.getText().toString();
                                User.userBean.sex = sex;
                                ToastUitl.showToast(activity, "\u4fdd\u5b58\u6210\u529f");
                                // Persisted before finish so the edit outlives this process.
                                UserMrg.saveUserBean(User.userBean);
                                finish();
                            } else {
                                // Any other code leaves User.userBean untouched and keeps the
                                // screen open for another try.
                                ToastUitl.showToast(activity, "请稍后再试");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUitl.showToast(activity, "请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUitl.showToast(activity, "请稍后再试");
                        kProgressHUD.dismiss();
                    }
                }, agentId,
                        tvValueAge1.getText().toString(),
                        tvValueAge11.getText().toString(),
                        icon,
                        tvValueAge.getText().toString(),
                        User.userBean.uid, etName.getText().toString(),
                        tvValuezz.getText().toString(), sex);


            }
        });

        //头像
        rlPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bottom sheet with two sources, gallery through tvxc and camera through tvps,
                // plus a cancel action.
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_photo).setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        TextView tvxc = (TextView) v.findViewById(R.id.tvxc);
                        TextView tvps = (TextView) v.findViewById(R.id.tvps);
                        tvxc.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                                TakePhoto takePhoto = getTakePhoto();
                                // setWithOwnCrop(true) uses TakePhoto's built-in cropper rather
                                // than another app.
                                CropOptions cropOptions = new CropOptions.Builder().setWithOwnCrop(true).create();
                                // Each pick gets a new random .jpg in the external storage root as
                                // the crop output, so one pick never reuses another's file.
                                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                                        + UUID.randomUUID().toString() + ".jpg");
                                Uri imageUri = Uri.fromFile(file);
                                // Asynchronous: the cropped image arrives later in takeSuccess,
                                // not here.
                                takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
                            }
                        });
                        tvps.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                                TakePhoto takePhoto = getTakePhoto();
                                CropOptions cropOptions = new CropOptions.Builder().setWithOwnCrop(true).create();
                                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                                        + UUID.randomUUID().toString() + ".jpg");
                                Uri imageUri = Uri.fromFile(file);
                                // Same output and crop setup as the gallery path, but the source
                                // is the camera.
                                takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptions);
                            }
                        });
                        TextView cancelAction = (TextView) v.findViewById(R.id.cancel_action);
                        cancelAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                            }
                        });
                    }
                }).setDimAmount(0.6f).setHeight(DisplayUtil.dip2px(activity, 245f)).show();
            }
        });

        //性别
        rlSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_sex).setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        Button btnCancle = (Button) v.findViewById(R.id.btnCancle);
                        Button btnOk = (Button) v.findViewById(R.id.btnOk);
                        final RadioGroup rgSex = (RadioGroup) v.findViewById(R.id.rgSex);
                        RadioButton rbMan = (RadioButton) v.findViewById(R.id.rbMan);
                        RadioButton rbWoMan = (RadioButton) v.findViewById(R.id.rbWoMan);
                        // The first radio button is checked every time the dialog opens, whatever
                        // the current sex is.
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
                                // The label comes from string resources, and the default height
                                // and weight follow the checked button.
                                if (rgSex.getCheckedRadioButtonId() == R.id.rbMan) {
                                    tvValueSex.setText(getString(R.string.ss122));
                                    defaultHeight = 170;
                                    defaultWeight = 65;
                                } else {
                                    tvValueSex.setText(getString(R.string.ss123));
                                    defaultHeight = 160;
                                    defaultWeight = 60;
                                }
                                // sex is derived from the label text rather than from the radio
                                // id. Any label other than the literal on this line gives "2".
                                if (!"\u7537".equals(tvValueSex.getText().toString())) {
                                    sex = "2";
                                } else {
                                    sex = "1";
                                }
                                bottomDialog.dismiss();
                            }
                        });
                    }
                }).setDimAmount(0.1f).setHeight(DisplayUtil.dip2px(activity, 220f)).show();
            }
        });

        //手机号
        rlzz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone changes happen on that screen; onResume re-reads the number when this
                // screen comes back.
                startActivity(new Intent(DocInfoActivity.this, ChangePhoneActivity.class));


            }
        });

        //生日
        rlAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_date_picker).setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        final WheelDatePickerV1 wheelPicker = (WheelDatePickerV1) v.findViewById(R.id.wheel_date_picker);
                        wheelPicker.setAtmospheric(true);
                        wheelPicker.setCurved(true);
                        // The wheel offers years 1898 to 2002 and starts on 1992.
                        wheelPicker.setYearStart(1898);
                        wheelPicker.setYearEnd(2002);
                        wheelPicker.setSelectedYear(1992);
                        wheelPicker.setSelectedItemTextColor(Color.BLACK);
                        wheelPicker.setItemTextColor(Color.parseColor("#686868"));

                        Button btnCancle = (Button) v.findViewById(R.id.btnCancle);
                        btnCancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                bottomDialog.dismiss();
                            }
                        });
                        Button btnOk = (Button) v.findViewById(R.id.btnOk);
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String month;
                                int year = wheelPicker.getCurrentYear();
                                // Month and day are padded to two digits. For example 1992, 3, 7
                                // gives "1992-03-07".
                                if (wheelPicker.getCurrentMonth() < 10) {
                                    month = "0" + wheelPicker.getCurrentMonth();
                                } else {
                                    month = String.valueOf(wheelPicker.getCurrentMonth());
                                }
                                String day;
                                if (wheelPicker.getCurrentDay() < 10) {
                                    day = "0" + wheelPicker.getCurrentDay();
                                } else {
                                    day = String.valueOf(wheelPicker.getCurrentDay());
                                }
                                // The padded date is written into tvValueAge, the same view that
                                // holds the department.
                                tvValueAge.setText(year + "-" + month + "-" + day);
                                bottomDialog.dismiss();
                            }
                        });
                    }
                }).setDimAmount(0.1f).setHeight(DisplayUtil.dip2px(activity, 220f)).show();
            }
        });

        //所属医院
        rltz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_shxg445).setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        final WheelPicker wheelPicker = (WheelPicker) v.findViewById(R.id.wheel_time_picker_hour);
                        TextView tvUnit = (TextView) v.findViewById(R.id.tvUnit);
                        tvUnit.setText("");
                        final List<String> data = new ArrayList<String>();
                        // The list is fetched every time the dialog opens. data is filled in the
                        // callback, after the dialog is already on screen.
                        LoginApi.getHospitals(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                final HospatalBean hospatalBean = new Gson().fromJson(s, HospatalBean.class);
                                // Only resultCode "200" with a non-empty resultData fills the
                                // wheel. Otherwise the wheel stays empty and the buttons below get
                                // no listeners.
                                if (hospatalBean != null && "200".equals(hospatalBean.resultCode)) {
                                    if (hospatalBean.resultData != null && hospatalBean.resultData.size() > 0) {
                                        for (int i = 0; i < hospatalBean.resultData.size(); i++
                                                ) {
                                            // Names are added in resultData order, so a wheel
                                            // position indexes both data and resultData.
                                            data.add(hospatalBean.resultData.get(i).agentName);
                                        }
                                        wheelPicker.setData(data);

                                        wheelPicker.setSelectedItemPosition(1);

                                        // These buttons are bound only once the list has loaded,
                                        // so before that they do nothing.
                                        TextView cancelAction = (TextView) v.findViewById(R.id.cancel_action);
                                        final TextView tvValue = (TextView) v.findViewById(R.id.tvValue);
                                        TextView tvtip = (TextView) v.findViewById(R.id.tvtip);
                                        cancelAction.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                bottomDialog.dismiss();
                                            }
                                        });
                                        TextView cancelAction1 = (TextView) v.findViewById(R.id.cancel_action1);
                                        cancelAction1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                bottomDialog.dismiss();
                                                // Name and id are read from the same entry, so they
                                                // stay a matching pair. Nothing is sent until the
                                                // save button is pressed.
                                                agentName = hospatalBean.resultData.get(wheelPicker.getCurrentItemPosition()).agentName;
                                                agentId = hospatalBean.resultData.get(wheelPicker.getCurrentItemPosition()).id;
                                                tvValuetz.setText("" + data.get(wheelPicker.getCurrentItemPosition()));
                                            }
                                        });

                                    }
                                }


                            }
                        });


                    }
                }).setDimAmount(0.6f).setHeight(DisplayUtil.dip2px(activity, 275f)).show();
            }
        });
        rltz.setEnabled(false);

        //科室（替换上面的生日选择）
        rlAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_shxg4455).setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        final WheelPicker wheelPicker = (WheelPicker) v.findViewById(R.id.wheel_time_picker_hour);
                        TextView tvUnit = (TextView) v.findViewById(R.id.tvUnit);
                        tvUnit.setText("");
                        final List<String> data = new ArrayList<String>();
                        // The department list has one entry.
                        String[] strings = new String[]{"\u5fc3\u5185\u79d1"};
                        for (int i = 0; i < strings.length; i++) {
                            data.add(strings[i]);
                        }
                        wheelPicker.setData(data);
                        wheelPicker.setSelectedItemPosition(1);

                        TextView cancelAction = (TextView) v.findViewById(R.id.cancel_action);
                        final TextView tvValue = (TextView) v.findViewById(R.id.tvValue);
                        TextView tvtip = (TextView) v.findViewById(R.id.tvtip);
                        cancelAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                            }
                        });
                        TextView cancelAction1 = (TextView) v.findViewById(R.id.cancel_action1);
                        cancelAction1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                                // The wheel position indexes strings, which was copied into
                                // data in the same order.
                                tvValueAge.setText("" + strings[wheelPicker.getCurrentItemPosition()]);
                            }
                        });
                    }
                }).setDimAmount(0.6f).setHeight(DisplayUtil.dip2px(activity, 275f)).show();
            }
        });
        rlAge.setEnabled(false);
        //职称
        rlAge1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_shxg4455).setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        final WheelPicker wheelPicker = (WheelPicker) v.findViewById(R.id.wheel_time_picker_hour);
                        TextView tvUnit = (TextView) v.findViewById(R.id.tvUnit);
                        tvUnit.setText("");
                        final List<String> data = new ArrayList<String>();
                        // Four title choices; the wheel position indexes strings directly, because
                        // data holds the same items in the same order.
                        String[] strings = new String[]{"\u4e3b\u4efb\u533b\u5e08", "\u526f\u4e3b\u4efb\u533b\u5e08",
                                "\u4e3b\u6cbb\u533b\u5e08", "\u4f4f\u9662\u533b\u5e08"};
                        for (int i = 0; i < strings.length; i++) {
                            data.add(strings[i]);
                        }
                        wheelPicker.setData(data);
                        wheelPicker.setSelectedItemPosition(1);

                        TextView cancelAction = (TextView) v.findViewById(R.id.cancel_action);
                        final TextView tvValue = (TextView) v.findViewById(R.id.tvValue);
                        TextView tvtip = (TextView) v.findViewById(R.id.tvtip);
                        cancelAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                            }
                        });
                        TextView cancelAction1 = (TextView) v.findViewById(R.id.cancel_action1);
                        cancelAction1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                                // Only the displayed text changes here; competent is read from
                                // this view when saving.
                                tvValueAge1.setText("" + strings[wheelPicker.getCurrentItemPosition()]);
                            }
                        });
                    }
                }).setDimAmount(0.6f).setHeight(DisplayUtil.dip2px(activity, 275f)).show();
            }
        });
        //擅长领域
        rlAge11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SRActivity gets a title, a hint and the current text as "value". Its reply comes
                // back under request code 1 in onActivityResult.
                Intent intent = new Intent(DocInfoActivity.this, SRActivity.class);
                intent.putExtra("title", "\u64c5\u957f\u9886\u57df");
                intent.putExtra("hint", "\u8bf7\u586b\u5199\u81ea\u5df1\u64c5\u957f\u7684\u9886\u57df");
                intent.putExtra("value", tvValueAge11.getText().toString());
                startActivityForResult(intent, 1);
            }
        });


        //dialog加载中
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.ss150))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0.5f);

        // Prefill from the shared profile. Empty fields leave whatever text the layout defines.
        if (!TextUtils.isEmpty(User.userBean.agentName)) {
            tvValuetz.setText(User.userBean.agentName);
        }
        if (!TextUtils.isEmpty(User.userBean.hospitalDepartments)) {
            tvValueAge.setText(User.userBean.hospitalDepartments);
        }
        if (!TextUtils.isEmpty(User.userBean.competent)) {
            tvValueAge1.setText(User.userBean.competent);

        }
        if (!TextUtils.isEmpty(User.userBean.goodAtDisease)) {
            tvValueAge11.setText(User.userBean.goodAtDisease);
        }
        // Copied even when empty, so an unset profile leaves agentId, agentName and icon null
        // until a picker or upload sets them.
        agentId = User.userBean.agentId;
        agentName = User.userBean.agentName;
        icon = User.userBean.headIon;
        // headIon is a URL string; Fresco loads it into the avatar view.
        if (!TextUtils.isEmpty(User.userBean.headIon)) {
            tvValuePhone.setImageURI(Uri.parse(User.userBean.headIon));
        }

        if (!TextUtils.isEmpty(User.userBean.name)) {
            etName.setText(User.userBean.name);
        }

        // "1" shows the first label; any other non-empty value shows the second and sets sex to
        // "2". An empty value keeps the default "1".
        if (!TextUtils.isEmpty(User.userBean.sex)) {
            if ("1".equals(User.userBean.sex)) {
                tvValueSex.setText("\u7537");
                sex = "1";
            } else {
                tvValueSex.setText("\u5973");
                sex = "2";
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, not only in onCreate, so a number stored into User.userBean while
        // another screen was open shows up on return.
        if (!TextUtils.isEmpty(User.userBean.phone)) {
            tvValuezz.setText(User.userBean.phone);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the grant results into TakePhoto's permission type, then lets it resume or drop
        // the call saved in invokeParam.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    /**
     * 获取TakePhoto实例
     */
    public TakePhoto getTakePhoto() {
        // The implementation is bound through TakePhotoInvocationHandler with this activity as the
        // InvokeListener, so TakePhoto operations pass through invoke below for a permission
        // check.
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Checks the permissions needed by the TakePhoto method about to run. WAIT means a request
        // is pending, so its parameters are kept until the result arrives.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void takeSuccess(TResult result) {
        // Every returned path is logged, but only the first image is used.
        ArrayList<TImage> images = result.getImages();
        for (int i = 0; i < images.size(); i++) {
            Log.i("debug", "takeFail:" + images.get(i).getOriginalPath());
        }
        if (images.size() > 0) {
            BitmapFactory.decodeFile(images.get(0).getOriginalPath());
            // Shows the local file straight away, before the upload finishes.
            tvValuePhone.setImageURI(Uri.fromFile(new File(images.get(0).getOriginalPath())));
            // Draws the avatar as a circle.
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            roundingParams.setCornersRadius(DisplayUtil.dip2px(activity, 30f));
            tvValuePhone.getHierarchy().setRoundingParams(roundingParams);
                // The preview above is set from the local file before this upload finishes. Only a
                // successful response changes icon; a failed one puts the preview back to icon and
                // says so. Nothing is saved until the save button is pressed.
                LoginApi.upPhoto1(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d(s);
                        PhotoBean photoBean = new Gson().fromJson(s, PhotoBean.class);
                        // Success needs code 200 and a non-empty url. A url starting with "http"
                        // is stored as it is; any other value, such as "a/b.jpg", gets the fixed
                        // base address put in front of it.
                        if (photoBean != null && photoBean.resultCode == 200 && !TextUtils.isEmpty(photoBean.resultData.url)) {
                            if (photoBean.resultData.url.startsWith("http")) {
                                icon = photoBean.resultData.url;
                            } else {
                                icon = "https://images.example/" + photoBean.resultData.url;
                            }

                        } else {
                            uploadFailed();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        uploadFailed();
                    }
                }, new File(images.get(0).getOriginalPath()));
        }
    }

    /** The avatar upload failed: icon is unchanged, so the preview shows it again. */
    private void uploadFailed() {
        // Shows the retry toast.
        ToastUitl.showToast(activity, "请稍后再试");
        // An empty icon clears the view by passing null; otherwise the last good avatar URL is
        // shown again.
        tvValuePhone.setImageURI(TextUtils.isEmpty(icon) ? null : Uri.parse(icon));
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Only logs; icon and the preview stay as they were.
        Log.i("debug", "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        // Cancelling a pick only logs, so the previous avatar stays.
        Log.i("debug", getResources().getString(R.string.msg_operation_canceled));
    }

    @Override
    protected boolean isShowTitleBar() {
        // The title bar must be shown, because onCreate calls setTitleBar and styles
        // mCustomTitlebar.
        return true;
    }
}
