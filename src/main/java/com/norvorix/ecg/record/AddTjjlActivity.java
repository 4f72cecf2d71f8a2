/*
 * Lets the user create or edit a health-check record: seven measurement fields, an examination
 * department, an examination date and up to ten report pictures. Started with a "bean" extra, it
 * fills the fields from that record and keeps the record's pics list paired by index with picUrls.
 * Without the extra, it builds a new record only when saving. Pictures come from the gallery or
 * the camera through TakePhoto, are compressed and uploaded, and each returned URL is added to
 * picUrls and shown by the grid adapter. Both the title-bar action and the back key run
 * updateUserInfo, which checks the values, puts the record in the result under code 110 and closes
 * the screen.
 */
package com.norvorix.ecg.record;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.LoginApi;
import com.norvorix.ecg.base.api.PhotoApi;
import com.norvorix.ecg.base.view.WheelDatePickerV1;
import com.norvorix.ecg.record.model.TijlResultBean;
import com.norvorix.ecg.report.adapter.AddTjbgAdapter;
import com.norvorix.ecg.report.model.PhotoResultBean;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.DisplayUtil;
import com.calnovo.baselibrary.util.ToastUitl;
import com.calnovo.baselibrary.util.ToastUtils;
import com.calnovo.baselibrary.view.GridViewForScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import me.shaohui.bottomdialog.BottomDialog;

import okhttp3.Call;
import okhttp3.Response;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.compress.CompressImage;
import org.devio.takephoto.compress.CompressImageImpl;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;

/**
 * 体检记录
 */
public class AddTjjlActivity extends BaseBusinessActivity implements TakePhoto.TakeResultListener, InvokeListener {

    /**
     * iv1 to iv7 each clear the text field with the same number, and iv00 clears etv00.
     */
    private ImageView iv00, iv1, iv2, iv3, iv4, iv5, iv6, iv7;
    private TextView tvValueXs00;
    /**
     * etV1 to etV7 map in order onto the bean fields sp, dp, fbg, tc, hdl, tg and ua, both when
     * loading in onCreate and when saving in updateUserInfo.
     */
    private EditText etv00, etV1, etV2, etV3, etV4, etV5, etV6, etV7;
    /**
     * rlXs00 opens the examination-date wheel and rlphoto opens the picture-source dialog.
     */
    private RelativeLayout rlXs00, rlphoto;
    private GridViewForScrollView gridview;
    AddTjbgAdapter reportAdapter;
    /**
     * The URLs shown in the grid, for both loaded and newly uploaded pictures. The same list is
     * handed to reportAdapter, which is notified after each add or remove. The rlphoto handler
     * caps it at ten entries.
     */
    ArrayList<String> picUrls = new ArrayList<>();
    /**
     * Created on first use by getTakePhoto and reused for every pick, result and saved-state call.
     */
    private TakePhoto takePhoto;
    /**
     * Stored by invoke while a permission request is pending, then handed to PermissionManager in
     * onRequestPermissionsResult.
     */
    private InvokeParam invokeParam;
    /**
     * Shown while a compressed picture uploads and dismissed in both the success and error
     * callbacks.
     */
    private KProgressHUD kProgressHUD;
    /**
     * The record being edited, or null when a new one is being created. When it is not null, its
     * pics list must match picUrls entry for entry.
     */
    TijlResultBean.ResultDataBean resultDataBean;

    @Override
    protected void setStatusBar() {
        // onCreate later recolours the status bar with colorPrimary.
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN shifts the window so the focused field stays above the keyboard, rather than
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_tjjl);
        // The title-bar action saves through updateUserInfo, the same as onBackPressed, so both
        // ways out check the values and return the record.
        setTitleBar("体检报告", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateUserInfo();
            }
        });
        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();
        // Built once and reused for every upload. It cannot be cancelled, so the user waits until
        // a callback dismisses it, and setDimAmount(0) leaves the screen behind it undimmed.
        kProgressHUD = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在处理图片")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0);
        rlXs00 = findViewById(R.id.rlXs00);
        tvValueXs00 = findViewById(R.id.tvValueXs00);
        etv00 = findViewById(R.id.etv00);
        iv00 = findViewById(R.id.iv00);
        gridview = findViewById(R.id.gridview);
        rlphoto = findViewById(R.id.rlphoto);
        // The text watchers on these fields apply no limits. All range and pairing checks on the
        // values happen in updateUserInfo.
        etV1 = findViewById(R.id.etV1);
        etV1.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            int num = 20;


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etV2 = findViewById(R.id.etV2);
        etV2.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            int num = 20;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etV3 = findViewById(R.id.etV3);
        etV3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etV4 = findViewById(R.id.etV4);
        etV4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etV5 = findViewById(R.id.etV5);
        etV5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etV6 = findViewById(R.id.etV6);
        etV6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etV7 = findViewById(R.id.etV7);
        etV7.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        iv1 = findViewById(R.id.iv1);
        iv2 = findViewById(R.id.iv2);
        iv3 = findViewById(R.id.iv3);
        iv4 = findViewById(R.id.iv4);
        iv5 = findViewById(R.id.iv5);
        iv6 = findViewById(R.id.iv6);
        iv7 = findViewById(R.id.iv7);
        // A clear button only empties its field. An emptied optional value is saved as an empty
        // string, and an emptied department blocks saving.
        iv00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etv00.setText("");
            }
        });
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etV1.setText("");
            }
        });
        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etV2.setText("");
            }
        });
        iv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etV3.setText("");
            }
        });
        iv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etV4.setText("");
            }
        });
        iv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etV5.setText("");
            }
        });
        iv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etV6.setText("");
            }
        });
        iv7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etV7.setText("");
            }
        });
        rlXs00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new bottom sheet. The wheel inside it is configured in
                // bindView, after the sheet's layout is inflated.
                BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_sex101).setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        WheelDatePickerV1 wheelPicker = v.findViewById(R.id.wheel_date_picker);
                        wheelPicker.setAtmospheric(true);
                        wheelPicker.setCurved(true);
                        // The wheel offers the years 2000 to the current year and opens on it.
                        wheelPicker.setYearStart(2000);
                        wheelPicker.setYearEnd(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
                        wheelPicker.setSelectedYear(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
                        wheelPicker.setSelectedItemTextColor(Color.parseColor("#0E77E4"));
                        wheelPicker.setItemTextColor(Color.parseColor("#686868"));
                        TextView tvValue = v.findViewById(R.id.tvValue);
                        TextView cancel = v.findViewById(R.id.cancel_action);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                bottomDialog.dismiss();
                            }
                        });
                        TextView confirm = v.findViewById(R.id.cancel_action1);
                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Month and day are zero-padded to two digits. For example, year
                                // 2021, month 3 and day 7 give "2021-03-07". That 10-character
                                // form is what updateUserInfo extends with " 00:00:00" and what
                                // loading cuts back to with substring(0, 10).
                                int year = wheelPicker.getCurrentYear();
                                String month = null;
                                if (wheelPicker.getCurrentMonth() < 10) {
                                    month = "0" + wheelPicker.getCurrentMonth();
                                } else {
                                    month = String.valueOf(wheelPicker.getCurrentMonth());
                                }
                                String day = null;
                                if (wheelPicker.getCurrentDay() < 10) {
                                    day = "0" + wheelPicker.getCurrentDay();
                                } else {
                                    day = String.valueOf(wheelPicker.getCurrentDay());
                                }
                                tvValueXs00.setText(year + "-" + month + "-"
                                        + day);
                                // Shows the same date inside the dialog in 年/月/日 form, e.g.
                                // "2021年03月07日", just before the dialog closes.
                                tvValue.setText(year + "年" + month + "月"
                                        + day + "日");
                                bottomDialog.dismiss();
                            }
                        });
                    }
                }).setDimAmount(0.6f)     //dialog dim amount
                        .setHeight(DisplayUtil.dip2px(activity, 275)) //dialog height
                        .show();
            }
        });
        rlphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // picUrls holds both loaded and uploaded pictures, so the ten-picture limit covers
                // both. With ten entries, only the toast appears and no source dialog opens.
                if (picUrls.size() >= 10) {
                    ToastUtils.show(activity, "最多10张图片", Toast.LENGTH_SHORT);
                } else {
                    BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                    bottomDialog.setLayoutRes(R.layout.dialog_photo1).setViewListener(new BottomDialog.ViewListener() {
                        @Override
                        public void bindView(View v) {
                            TextView tvxc = v.findViewById(R.id.tvxc);
                            TextView tvps = v.findViewById(R.id.tvps);
                            tvxc.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    bottomDialog.dismiss();
                                    // The sheet is closed first, then the gallery opens. The
                                    // chosen image reaches takeSuccess through onActivityResult.
                                    getTakePhoto().onPickFromGallery();
                                }
                            });
                            tvps.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    bottomDialog.dismiss();
                                    // Each shot gets a new UUID-named .jpg in the root of external
                                    // storage, so earlier captures are never overwritten.
                                    // Uri.fromFile gives the file URI that TakePhoto writes the
                                    // photo to.
                                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + UUID.randomUUID().toString() + ".jpg";
                                    Uri imageUri = Uri.fromFile(new File(path));
                                    getTakePhoto().onPickFromCapture(imageUri);
                                }
                            });
                            TextView cancel = v.findViewById(R.id.cancel_action);
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    bottomDialog.dismiss();
                                }
                            });
                        }
                    }).setDimAmount(0.6f)     //dialog dim amount
                            .setHeight(DisplayUtil.dip2px(activity, 245)) //dialog height
                            .show();
                }
            }
        });
        //主页面回流
        resultDataBean = (TijlResultBean.ResultDataBean) getIntent().getSerializableExtra("bean");
        // Edit mode. The seven values are copied as they are. Department and date are set only
        // when non-empty, so otherwise the layout's own text stays. updateUserInfo treats date
        // text that still contains "请" as no date chosen.
        if (resultDataBean != null) {
            etV1.setText(resultDataBean.sp);
            etV2.setText(resultDataBean.dp);
            etV3.setText(resultDataBean.fbg);
            etV4.setText(resultDataBean.tc);
            etV5.setText(resultDataBean.hdl);
            etV6.setText(resultDataBean.tg);
            etV7.setText(resultDataBean.ua);
            if (!TextUtils.isEmpty(resultDataBean.examinationDept)) {
                etv00.setText(resultDataBean.examinationDept);
            }
            if (!TextUtils.isEmpty(resultDataBean.examinationTime)) {
                // Keeps only the date, the first 10 characters of the stored time. A shorter value
                // makes substring throw.
                tvValueXs00.setText(resultDataBean.examinationTime.substring(0, 10));
            }
            // Existing picture URLs are copied into picUrls in the same order as pics. This sets up
            // the index pairing that onDelete relies on.
            if (resultDataBean.pics != null && resultDataBean.pics.size() > 0) {
                for (int i = 0; i < resultDataBean.pics.size(); i++) {
                    picUrls.add(resultDataBean.pics.get(i).picAddress);
                }
            }
        }
        // Built after picUrls is filled from the record, so the first draw of the grid already
        // shows the existing pictures.
        reportAdapter = new AddTjbgAdapter(this, picUrls);
        reportAdapter.setOnDeleteListener(new AddTjbgAdapter.OnDelete() {
            @Override
            public void onDelete(int position) {
                // The picture is removed from picUrls and from pics at the same position. When
                // editing, both lists must stay the same length and order, or a later delete
                // removes the wrong entry.
                picUrls.remove(position);
                // In create mode this is skipped and only picUrls shrinks, because pics is built
                // from picUrls at save time.
                if (resultDataBean != null && resultDataBean.pics != null) {
                    TijlResultBean.ResultDataBean.PicsBean bean = resultDataBean.pics.get(position);
                    // Only pictures with a server id get a delete request. Pictures uploaded on
                    // this screen carry no id and are only dropped from the lists. The request's
                    // reply is not used, so the local removal goes ahead whatever the server
                    // answers.
                    if (!TextUtils.isEmpty(bean.id)) {
                        PhotoApi.deleteTjjl(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {

                            }
                        }, bean.picAddress, bean.id);
                    }
                    resultDataBean.pics.remove(position);
                }
                reportAdapter.notifyDataSetChanged();
            }
        });
        gridview.setAdapter(reportAdapter);
    }

    /**
     * Checks the fields in a fixed order and stops at the first range failure with a toast,
     * leaving the screen open. Once the range checks pass, it either reports missing required
     * fields or stores the record in the result, and in both cases it finishes the activity.
     */
    private void updateUserInfo() {
        // SP and DP must both be given or both left empty, and each given value must be a whole
        // number from 10 to 300. For example, SP 120 with DP empty shows "请输入血压DP" and returns.
        if (!TextUtils.isEmpty(etV1.getText().toString())) {
            int temp = Integer.parseInt(etV1.getText().toString());
            if (temp < 10 || temp > 300) {
                ToastUitl.showToast(this, "血压请输入10~300以内的值");
                return;
            } else if (TextUtils.isEmpty(etV2.getText().toString())) {
                ToastUitl.showToast(this, "请输入血压DP");
                return;
            }
        }
        if (!TextUtils.isEmpty(etV2.getText().toString())) {
            int temp = Integer.parseInt(etV2.getText().toString());
            if (temp < 10 || temp > 300) {
                ToastUitl.showToast(this, "血压请输入10~300以内的值");
                return;
            } else if (TextUtils.isEmpty(etV1.getText().toString())) {
                ToastUitl.showToast(this, "请输入血压SP");
                return;
            }
        }
        // SP must be strictly greater than DP: 120/80 passes, while 80/80 and 80/120 are rejected.
        if (!TextUtils.isEmpty(etV1.getText().toString()) && !TextUtils.isEmpty(etV2.getText().toString())) {
            if (Integer.parseInt(etV1.getText().toString()) <= Integer.parseInt(etV2.getText().toString())) {
                ToastUitl.showToast(this, "血压数值SP大于DP，且不能相等");
                return;
            }
        }
        // The remaining checks allow decimals and include both ends of each range. FBG accepts 0
        // and 50 but rejects 50.1. TC and HDL allow 0 to 30, TG 0 to 40 and UA 0 to 3000. Empty
        // fields skip their check.
        if (!TextUtils.isEmpty(etV3.getText().toString())) {
            Float temp = Float.parseFloat(etV3.getText().toString());
            Log.d("ddd", temp + "");
            if (temp < 0 || temp > 50) {
                ToastUitl.showToast(this, "空腹血葡萄糖FBG请输入0~50以内的值");
                return;
            }
        }
        if (!TextUtils.isEmpty(etV4.getText().toString())) {
            Float temp = Float.parseFloat(etV4.getText().toString());
            if (temp < 0 || temp > 30) {
                ToastUitl.showToast(this, "总胆固醇TC请输入0~30以内的值");
                return;
            }
        }
        if (!TextUtils.isEmpty(etV5.getText().toString())) {
            Float temp = Float.parseFloat(etV5.getText().toString());
            if (temp < 0 || temp > 30) {
                ToastUitl.showToast(this, "高密度脂蛋白HDL请输入0~30以内的值");
                return;
            }
        }
        if (!TextUtils.isEmpty(etV6.getText().toString())) {
            Float temp = Float.parseFloat(etV6.getText().toString());
            if (temp < 0 || temp > 40) {
                ToastUitl.showToast(this, "甘油三酯TG请输入0~40以内的值");
                return;
            }
        }
        if (!TextUtils.isEmpty(etV7.getText().toString())) {
            Float temp = Float.parseFloat(etV7.getText().toString());
            if (temp < 0 || temp > 3000) {
                ToastUitl.showToast(this, "尿酸UA请输入0~3000以内的值");
                return;
            }
        }
        Intent intent = new Intent();
        // The date and the department are required. If either is missing, only the toast shows and
        // no result is set, yet the method still reaches finish below, so the caller gets no bean.
        if (tvValueXs00.getText().toString().contains("请") || TextUtils.isEmpty(etv00.getText().toString())) {
            ToastUitl.showToast(this, "存在必填项未填，未保存");
        } else {
            //主页面回流
            if (resultDataBean == null) {
                // New record: pics is built here from picUrls, in order, without ids. The record is
                // created only now, so uploads in this mode had no pics list to add to.
                TijlResultBean.ResultDataBean resultDataBean = new TijlResultBean.ResultDataBean();
                resultDataBean.sp = etV1.getText().toString();
                resultDataBean.dp = etV2.getText().toString();
                resultDataBean.fbg = etV3.getText().toString();
                resultDataBean.tc = etV4.getText().toString();
                resultDataBean.hdl = etV5.getText().toString();
                resultDataBean.tg = etV6.getText().toString();
                resultDataBean.ua = etV7.getText().toString();
                resultDataBean.examinationDept = etv00.getText().toString();
                // The time is stored with midnight appended, e.g. "2021-03-07 00:00:00". Reloading
                // the record turns it back into "2021-03-07" with substring(0, 10).
                resultDataBean.examinationTime = tvValueXs00.getText().toString() + " 00:00:00";
                resultDataBean.pics = new ArrayList<>();
                for (int i = 0; i < picUrls.size(); i++) {
                    TijlResultBean.ResultDataBean.PicsBean bean = new TijlResultBean.ResultDataBean.PicsBean();
                    bean.picAddress = picUrls.get(i);
                    resultDataBean.pics.add(bean);
                }
                intent.putExtra("bean", resultDataBean);
                // Both branches use result code 110 and the extra "bean", which the caller must
                // match to read the record.
                setResult(110, intent);
            } else {
                // Existing record: pics is not rebuilt here. onDelete and the upload callback
                // already kept it in step with picUrls.
                resultDataBean.sp = etV1.getText().toString();
                resultDataBean.dp = etV2.getText().toString();
                resultDataBean.fbg = etV3.getText().toString();
                resultDataBean.tc = etV4.getText().toString();
                resultDataBean.hdl = etV5.getText().toString();
                resultDataBean.tg = etV6.getText().toString();
                resultDataBean.ua = etV7.getText().toString();
                resultDataBean.examinationDept = etv00.getText().toString();
                resultDataBean.examinationTime = tvValueXs00.getText().toString() + " 00:00:00";
                // The record from the starting intent is changed in place and sent back, including
                // its pics list as changed by deletes and uploads.
                intent.putExtra("bean", resultDataBean);
                setResult(110, intent);
            }
        }
        // Reached after either outcome of the required-field test. Only the range checks above
        // return without closing the screen.
        activity.finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto must see these results so that gallery and camera outcomes reach takeSuccess,
        // takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key only leaves the screen through updateUserInfo. A
        // range error therefore keeps the user here.
        updateUserInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets TakePhoto save its own state, such as a capture in progress, in case the activity
        // is recreated while the camera is open.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the grant results into a permission type and passes it on with the invokeParam
        // kept by invoke, so the paused pick or capture can carry on.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    //获取TakePhoto实例
    public TakePhoto getTakePhoto() {
        // The TakePhotoImpl is wrapped by TakePhotoInvocationHandler with this activity as
        // InvokeListener, so calls like onPickFromGallery first go through invoke for a permission
        // check.
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        // WAIT means a permission request is still open. The parameters are kept so
        // onRequestPermissionsResult can finish the call later.
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    //拍照，选择成功回调
    @Override
    public void takeSuccess(TResult result) {
        CompressConfig config;

        // Compression aims for at most 512000 bytes per image before upload.
        config = new CompressConfig.Builder()
                .setMaxSize(512000)
                .create();
        CompressImageImpl.of(this, config, result.getImages(), new CompressImage.CompressListener() {
            @Override
            public void onCompressSuccess(ArrayList<TImage> images) {
                Log.i("debug", "/" + "/图片压缩成功");
                // Only the first compressed image is uploaded, and an empty list uploads nothing.
                if (images.size() > 0) {
                    BitmapFactory.decodeFile(images.get(0).getOriginalPath());
                    Log.i("debug", new File(images.get(0).getOriginalPath()).length() + "/" + "/图片压缩成功" + new File(images.get(0).getCompressPath()).length());
                    // Shown just before the upload starts. The success and error callbacks both
                    // dismiss it, so every finished request closes it.
                    kProgressHUD.show();
                    // The compressed file is sent, not the original.
                    LoginApi.upImage(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.d(s);
                            // A body that is not the server's JSON (an error page, say) counts as
                            // no reply, so the HUD below is still dismissed.
                            PhotoResultBean photoResultBean = null;
                            try {
                                photoResultBean = new Gson().fromJson(s, PhotoResultBean.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            kProgressHUD.dismiss();
                            // A picture is added only when the reply parses, resultCode is "200"
                            // and resultData carries a non-empty url. Any other reply leaves both
                            // lists unchanged and shows no message.
                            if (photoResultBean != null && "200".equals(photoResultBean.resultCode) && photoResultBean.resultData != null) {
                                if (!TextUtils.isEmpty(photoResultBean.resultData.url)) {
                                    // picUrls grows before pics does, so in edit mode both lists
                                    // end with the same new picture at the same index.
                                    picUrls.add(photoResultBean.resultData.url);
                                    reportAdapter.notifyDataSetChanged();
                                    TijlResultBean.ResultDataBean.PicsBean bean = new TijlResultBean.ResultDataBean.PicsBean();
                                    bean.picAddress = photoResultBean.resultData.url;
                                    // In edit mode the new picture goes into pics at the same
                                    // position it took in picUrls, without an id. That keeps the
                                    // index pairing intact and marks it as not yet on the server
                                    // for onDelete. A record loaded without pics gets its list
                                    // here.
                                    if (resultDataBean != null) {
                                        if (resultDataBean.pics == null) {
                                            resultDataBean.pics = new ArrayList<>();
                                        }
                                        resultDataBean.pics.add(bean);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // On a failed upload the HUD closes and nothing is added to either
                            // list.
                            kProgressHUD.dismiss();
                        }
                    }, new File(images.get(0).getCompressPath()));
                }
            }

            @Override
            public void onCompressFailed(ArrayList<TImage> images, String msg) {
                // A compression failure is only logged: nothing is uploaded and the HUD never
                // shows.
                Log.i("debug", "/" + "/图片压缩失败");
            }
        }).compress();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // A failed pick or capture is only logged, and picUrls stays as it was.
        Log.i("debug", "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        // Cancelling the gallery or camera only logs the canceled-operation message.
        Log.i("debug", getResources().getString(R.string.msg_operation_canceled));
    }
}
