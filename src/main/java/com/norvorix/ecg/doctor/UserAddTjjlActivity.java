/*
 * Shows one health-check record, either filled from a TijlResultBean.ResultDataBean passed in the
 * "bean" extra or left empty for a new record, and returns it to the caller under result code 110.
 * onCreate wires the views, the date-picker dialog and the add-photo dialog, loads the bean into
 * the fields and builds the picture grid over picUrls. New pictures come from the TakePhoto
 * library through takeSuccess, which compresses the first image and uploads it with
 * LoginApi.upImage. The returned URL is appended to picUrls and, when editing, to
 * resultDataBean.pics, so the two lists stay index-aligned across uploads and deletions. The
 * title-bar button and the back key both run updateUserInfo, which validates the values, sets the
 * result and finishes the screen.
 */
package com.norvorix.ecg.doctor;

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
 * Serves as the TakePhoto result listener (takeSuccess, takeFail, takeCancel) and as the
 * InvokeListener that the library's permission proxy calls before each photo action runs.
 */
public class UserAddTjjlActivity extends BaseBusinessActivity implements TakePhoto.TakeResultListener, InvokeListener {
    /**
     * Created lazily by getTakePhoto and wrapped in a permission proxy, so every call made through
     * it first passes through invoke.
     */
    private TakePhoto takePhoto;
    /**
     * Holds the photo call that is waiting on a permission request (type WAIT).
     * onRequestPermissionsResult passes it to PermissionManager once the user has answered.
     */
    private InvokeParam invokeParam;

    /**
     * The rlXs00 row opens the date picker. tvValueXs00 shows the chosen date as "yyyy-MM-dd",
     * etv00 holds the examination department and iv00 clears etv00.
     */
    private RelativeLayout rlXs00;
    private ImageView iv00;
    private TextView tvValueXs00;
    private EditText etv00;

    /**
     * etV1 to etV7 hold sp, dp, fbg, tc, hdl, tg and ua in that order, both when loading the bean
     * in onCreate and when saving in updateUserInfo.
     */
    private EditText etV1;
    private EditText etV2;
    private EditText etV3;
    private EditText etV4;
    private EditText etV5;
    private EditText etV6;
    private EditText etV7;

    private GridViewForScrollView gridview;

    /**
     * iv1 to iv7 each clear the EditText with the same number.
     */
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;
    private ImageView iv4;
    private ImageView iv5;
    private ImageView iv6;
    private ImageView iv7;
    /**
     * Wraps the same picUrls list instance, so any change to picUrls must be followed by
     * notifyDataSetChanged for the grid to show it.
     */
    AddTjbgAdapter reportAdapter;
    private RelativeLayout rlphoto;
    /**
     * The add-photo click refuses to open the dialog once this list holds 10 entries.
     */
    ArrayList<String> picUrls = new ArrayList<>();
    /**
     * Built once in onCreate and reused. It is shown just before each upload and dismissed in both
     * the upload's onSuccess and its onError.
     */
    private KProgressHUD kProgressHUD;

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN moves the window up when the soft keyboard opens instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_tjjl_user);
        // The title-bar listener runs updateUserInfo, so leaving through the title bar validates
        // and saves exactly like the back key.
        setTitleBar("体检报告", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserInfo();
            }
        });
        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();

        // Not cancellable, so the user cannot dismiss it while an upload is running. A dim amount
        // of 0 leaves the screen behind it undarkened.
        kProgressHUD = KProgressHUD.create(UserAddTjjlActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在处理图片")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0f);

        rlXs00 = findViewById(R.id.rlXs00);
        tvValueXs00 = findViewById(R.id.tvValueXs00);
        etv00 = findViewById(R.id.etv00);
        iv00 = findViewById(R.id.iv00);

        gridview=findViewById(R.id.gridview);
        rlphoto=findViewById(R.id.rlphoto);

        etV1 = findViewById(R.id.etV1);
        etV1.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            int num = 20;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etV3 = findViewById(R.id.etV3);
        etV3.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etV4 = findViewById(R.id.etV4);
        etV4.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etV5 = findViewById(R.id.etV5);
        etV5.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etV6 = findViewById(R.id.etV6);
        etV6.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etV7 = findViewById(R.id.etV7);
        etV7.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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

        // Each clear icon only empties its field. It still works on the disabled fields, because
        // setText does not depend on the enabled state.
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

        // A new bottom dialog is created on every tap. Confirming writes the date into
        // tvValueXs00, and cancelling leaves the previous date unchanged.
        rlXs00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog
                        .setLayoutRes(R.layout.dialog_sex101)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                final WheelDatePickerV1 wheelPicker = v.findViewById(R.id.wheel_date_picker);
                                wheelPicker.setAtmospheric(true);
                                wheelPicker.setCurved(true);
                                // Years can be chosen from 2000 to the current year, and the wheel
                                // starts on the current year.
                                wheelPicker.setYearStart(2000);
                                wheelPicker.setYearEnd(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
                                wheelPicker.setSelectedYear(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
                                wheelPicker.setSelectedItemTextColor(Color.parseColor("#0E77E4"));
                                wheelPicker.setItemTextColor(Color.parseColor("#686868"));
                                final TextView tvValue = v.findViewById(R.id.tvValue);
                                TextView tvCancel = v.findViewById(R.id.cancel_action);
                                tvCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                TextView tvOk = v.findViewById(R.id.cancel_action1);
                                tvOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Month and day are padded with a zero to two digits. For
                                        // example, year 2020, month 3 and day 7 give "2020-03-07"
                                        // here and "2020年03月07日" in the dialog's own label.
                                        int year = wheelPicker.getCurrentYear();
                                        String month;
                                        if (wheelPicker.getCurrentMonth() < 10) {
                                            month = "0" + wheelPicker.getCurrentMonth();
                                        } else {
                                            month = wheelPicker.getCurrentMonth() + "";
                                        }
                                        String day;
                                        if (wheelPicker.getCurrentDay() < 10) {
                                            day = "0" + wheelPicker.getCurrentDay();
                                        } else {
                                            day = wheelPicker.getCurrentDay() + "";
                                        }
                                        // tvValueXs00 gets the dashed form because updateUserInfo
                                        // appends " 00:00:00" to it and onCreate reads back its
                                        // first 10 characters.
                                        tvValueXs00.setText(year + "-" + month + "-" + day);
                                        tvValue.setText(year + "年" + month + "月" + day + "日");
                                        bottomDialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setDimAmount(0.6f)
                        .setHeight(DisplayUtil.dip2px(activity, 275))
                        .show();
            }
        });

        rlphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check counts only pictures already in picUrls. With 9 pictures one more may
                // be picked, and the tenth blocks the next tap.
                if(picUrls.size()>= 10){
                    ToastUtils.show(activity,"最多10张图片",Toast.LENGTH_SHORT);
                }else{
                    final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                    bottomDialog
                            .setLayoutRes(R.layout.dialog_photo1)
                            .setViewListener(new BottomDialog.ViewListener() {
                                @Override
                                public void bindView(View v) {
                                    TextView tvXc = v.findViewById(R.id.tvxc);
                                    TextView tvPs = v.findViewById(R.id.tvps);
                                    tvXc.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            bottomDialog.dismiss();
                                            // Both choices go through the proxied TakePhoto from
                                            // getTakePhoto, so a permission check runs first, and
                                            // the picked image arrives in takeSuccess.
                                            getTakePhoto().onPickFromGallery();
                                        }
                                    });
                                    tvPs.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            bottomDialog.dismiss();
                                            // The capture target is a new file in the external
                                            // storage root, named with a random UUID, so each
                                            // capture writes to a file of its own.
                                            getTakePhoto().onPickFromCapture(Uri.fromFile( new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/"+ UUID.randomUUID().toString() +".jpg")));
                                        }
                                    });
                                    TextView tvCancel = v.findViewById(R.id.cancel_action);
                                    tvCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            bottomDialog.dismiss();
                                        }
                                    });
                                }
                            })
                            .setDimAmount(0.6f)
                            .setHeight(DisplayUtil.dip2px(activity, 245))
                            .show();
                }
            }
        });

        // A missing extra leaves resultDataBean null, which means a new record. Otherwise this
        // object is edited in place and sent back on save.
        resultDataBean= (TijlResultBean.ResultDataBean)getIntent().getSerializableExtra("bean");
        if(resultDataBean!=null) {
            etV1.setText(resultDataBean.sp);
            etV2.setText(resultDataBean.dp);
            etV3.setText(resultDataBean.fbg);
            etV4.setText(resultDataBean.tc);
            etV5.setText(resultDataBean.hdl);
            etV6.setText(resultDataBean.tg);
            etV7.setText(resultDataBean.ua);
            // An empty department, or one containing "请", is shown as "未填写", so etv00 is never
            // empty after a bean is loaded.
            if (!TextUtils.isEmpty(resultDataBean.examinationDept)) {
                if(resultDataBean.examinationDept.contains("请")){
                    etv00.setText("未填写");
                }else{
                    etv00.setText(resultDataBean.examinationDept);
                }
            } else {
                etv00.setText("未填写");
            }
            // substring(0,10) needs at least 10 characters. A value such as "2020-03-07 00:00:00"
            // becomes "2020-03-07".
            if(!TextUtils.isEmpty(resultDataBean.examinationTime))
                tvValueXs00.setText(resultDataBean.examinationTime.substring(0,10));

            if(resultDataBean.pics!=null&&resultDataBean.pics.size()>0){
                for(int i=0;i<resultDataBean.pics.size();i++){
                    // picUrls holds only the picture URLs for the grid. Its order matches
                    // resultDataBean.pics, and deletion relies on that.
                    picUrls.add(resultDataBean.pics.get(i).picAddress);
                }
            }
        }
        // The adapter is given picUrls itself, not a copy, so adds in takeSuccess and removals in
        // onDelete show up after notifyDataSetChanged.
        reportAdapter=new AddTjbgAdapter(UserAddTjjlActivity.this,picUrls);
        reportAdapter.setOnDeleteListener(new AddTjbgAdapter.OnDelete() {
            @Override
            public void onDelete(int position) {
                // picUrls and resultDataBean.pics are kept index-aligned, so one position removes
                // the same image from both. picUrls is removed first, but pics is still read at the
                // original position below. Only pictures that already carry a server id are deleted
                // on the server. Uploads made in this session have no id and are dropped only
                // locally.
                picUrls.remove(position);
                if(resultDataBean!=null&&resultDataBean.pics!=null){
                    TijlResultBean.ResultDataBean.PicsBean bean=resultDataBean.pics.get(position);
                    if(!TextUtils.isEmpty(bean.id))
                        PhotoApi.deleteTjjl(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {

                            }
                        },bean.picAddress,bean.id);
                    resultDataBean.pics.remove(position);
                }
                // Needed after both removals so the grid redraws from the shortened picUrls.
                reportAdapter.notifyDataSetChanged();
            }
        });
        gridview.setAdapter(reportAdapter);

        // All eight fields are disabled, so their contents come only from the loaded bean or the
        // clear icons. The date row and the photo grid stay usable.
        etv00.setEnabled(false);
        etV1.setEnabled(false);
        etV2.setEnabled(false);
        etV3.setEnabled(false);
        etV4.setEnabled(false);
        etV5.setEnabled(false);
        etV6.setEnabled(false);
        etV7.setEnabled(false);
    }

    /**
     * Null for a new record. When editing, it is the deserialized object from the intent, and
     * updateUserInfo writes back into it.
     */
    TijlResultBean.ResultDataBean resultDataBean;

    /**
     * Runs the checks in a fixed order: sp and dp range and pairing, then sp above dp, then the
     * ranges of the float fields, then the required date and department. A failed value check
     * returns early without finishing, so the user stays on the screen. When all checks pass it
     * builds the result and finishes.
     */
    private void updateUserInfo() {
        // If sp is filled it must lie within 10 to 300, bounds included, and dp must be filled
        // too. The block for dp below mirrors this.
        if (!TextUtils.isEmpty(etV1.getText().toString())) {
            int sp = Integer.parseInt(etV1.getText().toString());
            if (sp < 10 || sp > 300) {
                ToastUitl.showToast(UserAddTjjlActivity.this, "血压请输入10~300以内的值");
                return;
            }

            if (TextUtils.isEmpty(etV2.getText().toString())) {
                ToastUitl.showToast(UserAddTjjlActivity.this, "请输入血压DP");
                return;
            }
        }

        if (!TextUtils.isEmpty(etV2.getText().toString())) {
            int dp = Integer.parseInt(etV2.getText().toString());
            if (dp < 10 || dp > 300) {
                ToastUitl.showToast(UserAddTjjlActivity.this, "血压请输入10~300以内的值");
                return;
            }
            if (TextUtils.isEmpty(etV1.getText().toString())) {
                ToastUitl.showToast(UserAddTjjlActivity.this, "请输入血压SP");
                return;
            }
        }

        // For example, sp 120 with dp 80 passes, while sp 80 with dp 80 or sp 70 with dp 80 shows
        // the toast and returns.
        if (!TextUtils.isEmpty(etV1.getText().toString()) && !TextUtils.isEmpty(etV2.getText().toString())) {
            if (Integer.parseInt(etV1.getText().toString()) <= Integer.parseInt(etV2.getText().toString())) {
                ToastUitl.showToast(UserAddTjjlActivity.this, "血压数值SP大于DP，且不能相等");
                return;
            }
        }
        // Each float range check includes both bounds. For fbg, 0 and 50 are accepted and 50.1 is
        // rejected. The later fields use the limits 30, 30, 40 and 3000.
        if (!TextUtils.isEmpty(etV3.getText().toString())) {
            Float fpg = Float.parseFloat(etV3.getText().toString());
            Log.d("ddd",""+fpg);
            if ((fpg < 0 || fpg > 50)) {
                ToastUitl.showToast(UserAddTjjlActivity.this, "空腹血葡萄糖FBG请输入0~50以内的值");
                return;
            }
        }
        if (!TextUtils.isEmpty(etV4.getText().toString())) {
            Float tc = Float.parseFloat(etV4.getText().toString());
            if ((tc < 0 || tc > 30)) {
                ToastUitl.showToast(UserAddTjjlActivity.this, "总胆固醇TC请输入0~30以内的值");
                return;
            }
        }

        if (!TextUtils.isEmpty(etV5.getText().toString())) {
            Float hdl = Float.parseFloat(etV5.getText().toString());
            if ((hdl < 0 || hdl > 30)) {
                ToastUitl.showToast(UserAddTjjlActivity.this, "高密度脂蛋白HDL请输入0~30以内的值");
                return;
            }
        }
        if (!TextUtils.isEmpty(etV6.getText().toString())) {
            Float tg = Float.parseFloat(etV6.getText().toString());
            if ((tg < 0 || tg > 40)) {
                ToastUitl.showToast(UserAddTjjlActivity.this, "甘油三酯TG请输入0~40以内的值");
                return;
            }
        }
        if (!TextUtils.isEmpty(etV7.getText().toString())) {
            Float ua = Float.parseFloat(etV7.getText().toString());
            if ((ua < 0 || ua > 3000)) {
                ToastUitl.showToast(UserAddTjjlActivity.this, "尿酸UA请输入0~3000以内的值");
                return;
            }
        }

        // The intent is attached as the result only when the required items are present.
        Intent intent = new Intent();

        // A date label still containing "请" counts as no date picked. When the date or the
        // department is missing, only the toast appears, no result is set here, and the finish
        // call below still closes the screen.
        if (tvValueXs00.getText().toString().contains("请") || TextUtils.isEmpty(etv00.getText().toString())) {
            ToastUitl.showToast(UserAddTjjlActivity.this, "存在必填项未填，未保存");
        } else {
            // A new record gets its pics built from picUrls, with picAddress only and no id. That
            // is why onDelete would delete such pictures only locally.
            if(resultDataBean==null) {
                TijlResultBean.ResultDataBean bean = new TijlResultBean.ResultDataBean();
                bean.sp = etV1.getText().toString();
                bean.dp = etV2.getText().toString();
                bean.fbg = etV3.getText().toString();
                bean.tc = etV4.getText().toString();
                bean.hdl = etV5.getText().toString();
                bean.tg = etV6.getText().toString();
                bean.ua = etV7.getText().toString();
                bean.examinationDept = etv00.getText().toString();
                // The picker gives "yyyy-MM-dd", so the stored time is always midnight, e.g.
                // "2020-03-07 00:00:00". Reading it back in onCreate keeps the first 10
                // characters.
                bean.examinationTime = tvValueXs00.getText().toString() + " 00:00:00";
                bean.pics = new ArrayList<>();
                for (int i = 0; i < picUrls.size(); i++) {
                    TijlResultBean.ResultDataBean.PicsBean picsBean = new TijlResultBean.ResultDataBean.PicsBean();
                    picsBean.picAddress = picUrls.get(i);
                    bean.pics.add(picsBean);
                }
                // The result uses the same "bean" key as the incoming extra and code 110 in both
                // branches.
                intent.putExtra("bean", bean);
                setResult(110, intent);
            }else{
                // pics are not rebuilt here, because takeSuccess and onDelete have already kept
                // resultDataBean.pics in step with picUrls.
                resultDataBean.sp = etV1.getText().toString();
                resultDataBean.dp = etV2.getText().toString();
                resultDataBean.fbg = etV3.getText().toString();
                resultDataBean.tc = etV4.getText().toString();
                resultDataBean.hdl = etV5.getText().toString();
                resultDataBean.tg = etV6.getText().toString();
                resultDataBean.ua = etV7.getText().toString();
                resultDataBean.examinationDept = etv00.getText().toString();
                resultDataBean.examinationTime = tvValueXs00.getText().toString() + " 00:00:00";

                intent.putExtra("bean", resultDataBean);
                setResult(110, intent);
            }
        }
        // Reached after a successful save and after the required-items toast, but not after any of
        // the earlier range or pairing checks, which return first.
        activity.finish();
    }

    /**
     * The back key saves like the title bar's back arrow; updateUserInfo finishes the screen
     * itself.
     */
    @Override
    public void onBackPressed() {
        updateUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes gallery and camera results to TakePhoto, which then calls takeSuccess, takeFail
        // or takeCancel on this activity.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets TakePhoto keep its pending state in the bundle, so a capture still completes if the
        // activity is recreated.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the raw grant result into a TakePhoto permission type. handlePermissionsResult
        // then uses the invokeParam stored by invoke to decide how the waiting photo call ends.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Called by the proxy before each TakePhoto method. Only a WAIT result stores the call, so
        // onRequestPermissionsResult has it when the answer arrives.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // Binding through TakePhotoInvocationHandler makes this activity the InvokeListener
            // for every call. TakePhotoImpl reports results back to this activity as
            // TakeResultListener.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
        // Sets the maximum size to 500*1024, that is 512000 bytes.
        CompressConfig config=new CompressConfig.Builder()
                .setMaxSize(500*1024)
                .create();
        // Compression runs on the images from the result. Its listener continues the flow, so the
        // upload starts only after compression has succeeded.
        CompressImageImpl compressImageImpl = CompressImageImpl.of(this, config, result.getImages(), new CompressImage.CompressListener() {
            @Override
            public void onCompressSuccess(ArrayList<TImage> images) {
                Log.i("debug", "//图片压缩成功");
                // Only the first image is used, and the compressed file is the one uploaded. An
                // empty list does nothing and shows no progress dialog.
                if (images.size() > 0) {
                    BitmapFactory.decodeFile(images.get(0).getOriginalPath());
                    Log.i("debug", new File(images.get(0).getOriginalPath()).length() + "//图片压缩成功" + new File(images.get(0).getCompressPath()).length());

                    kProgressHUD.show();
                    LoginApi.upImage(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.d(s);
                            // A picture is added only when resultCode is "200" and a non-empty url
                            // is returned. Any other reply just dismisses the progress dialog.
                            PhotoResultBean photoResultBean = new Gson().fromJson(s, PhotoResultBean.class);
                            kProgressHUD.dismiss();
                            if (photoResultBean != null && "200".equals(photoResultBean.resultCode)) {
                                if (photoResultBean.resultData != null && !TextUtils.isEmpty(photoResultBean.resultData.url)) {
                                    // The URL goes to picUrls first, so its index equals the index
                                    // it gets in resultDataBean.pics below.
                                    picUrls.add(photoResultBean.resultData.url);
                                    reportAdapter.notifyDataSetChanged();
                                    TijlResultBean.ResultDataBean.PicsBean bean = new TijlResultBean.ResultDataBean.PicsBean();
                                    bean.picAddress = photoResultBean.resultData.url;
                                    // When editing, the URL is appended to pics (created if the
                                    // record had none) at the same index it got in picUrls, which
                                    // keeps the two lists aligned for onDelete. A new record has
                                    // no pics yet; they are built from picUrls on save.
                                    if (resultDataBean != null) {
                                        if (resultDataBean.pics == null) resultDataBean.pics = new ArrayList<>();
                                        resultDataBean.pics.add(bean);
                                    }
                                }

                            }

                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // On failure the dialog is dismissed and nothing is added to either
                            // list.
                            super.onError(call, response, e);
                            kProgressHUD.dismiss();
                        }
                    }, new File(images.get(0).getCompressPath()));


                }

            }

            @Override
            public void onCompressFailed(ArrayList<TImage> images, String msg) {
                // Compression failure is only logged. The progress dialog has not been shown on
                // this path, so there is nothing to dismiss.
                Log.i("debug", "//图片压缩失败");
            }
        });
        compressImageImpl.compress();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // A failed pick or capture is only logged, and picUrls stays unchanged.
        Log.i("debug", "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        // A cancelled pick only logs the operation-cancelled message, and picUrls stays unchanged.
        Log.i("debug", getResources().getString(R.string.msg_operation_canceled));
    }
}
