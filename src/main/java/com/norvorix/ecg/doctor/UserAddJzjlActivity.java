/*
 * Lets the user fill in or edit one visit record: visit date, institution, department, illness
 * description, diagnosis, medications and photos. When the starting intent carries a serialized
 * JzjlAddBean under "bean", the rows and photo list are prefilled from it and later changes are
 * written back into that same object. Taps on the rows either open bottom-dialog wheel pickers or
 * start other screens for a result (request codes 1 to 4), and onActivityResult copies what comes
 * back into the value views or the medication list. Photos go through TakePhoto, are compressed,
 * uploaded, and the returned URL is added to picUrls, which the grid adapter shows. Leaving by the
 * title bar or the back key runs updateUserInfo, which checks the required rows and sets result
 * code 110 with the record.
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
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.LoginApi;
import com.norvorix.ecg.base.api.PhotoApi;
import com.norvorix.ecg.base.view.WheelDatePickerV1;
import com.norvorix.ecg.record.SRActivity;
import com.norvorix.ecg.record.model.JzjlAddBean;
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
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
 * Acts as the TakePhoto result listener (takeSuccess, takeFail, takeCancel) and as the
 * InvokeListener that TakePhoto's permission checks call back into through invoke.
 */
public class UserAddJzjlActivity extends BaseBusinessActivity implements TakePhoto.TakeResultListener, InvokeListener {
    /**
     * The six rows rlXs to rlXs5 stand for date, institution, department, illness description,
     * diagnosis and medications, in that order. The matching tvValueXs views hold the values that
     * updateUserInfo reads.
     */
    private RelativeLayout rlXs;
    private RelativeLayout rlXs1;
    private RelativeLayout rlXs2;
    private RelativeLayout rlXs3;
    private RelativeLayout rlXs4;
    private RelativeLayout rlXs5;
    /**
     * Non-null only in edit mode, when the caller passed a record under "bean". Many branches
     * below test this to choose between creating a new record and updating this one.
     */
    JzjlAddBean jzjlAddBean;
    private TextView tvValueXs;
    private TextView tvValueXs1;
    private TextView tvValueXs2;
    private TextView tvValueXs3;
    private TextView tvValueXs4;
    private TextView tvValueXs5;
    private TextView tvright;
    private TextView tvXs;
    private TextView tvright1;
    private TextView tvXs1;
    private TextView tvright2;
    private TextView tvXs2;
    private TextView tvright3;
    private TextView tvXs3;
    private TextView tvright4;
    private TextView tvXs4;
    private TextView tvright5;
    private TextView tvXs5;
    private GridViewForScrollView gv;
    private RelativeLayout rlphoto;
    /**
     * URLs of the images shown in the grid. It is filled from the edited record, added to after
     * each upload and shrunk by the adapter's delete callback. Its size enforces the ten-image
     * limit.
     */
    List<String> picUrls = new ArrayList<>();
    /**
     * Id of the edited record, or null for a new one. It is only forwarded to the medication
     * screen.
     */
    String id = null;
    AddTjbgAdapter reportAdapter;
    /**
     * Created once in onCreate. It is shown just before an upload starts and dismissed in both the
     * success and error callbacks.
     */
    private KProgressHUD kProgressHUD;

    @Override
    protected boolean isShowTitleBar() {
        return true;

    }

    @Override
    protected void setStatusBar() {
        // Makes the status bar fully transparent (alpha 0). onCreate later sets a solid
        // primary-colour status bar.
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the pan mode, the window shifts rather than resizes when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_jzjl_user);
        setTitleBar("就诊记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the activity result before finishing, so the caller gets the record. If
                // validation fails, only a toast is shown and the activity still finishes with no
                // result set.
                updateUserInfo();
                activity.finish();
            }
        });
        mCustomTitlebar.setLineGone();
        // Gives the status bar a solid primary colour to match the title bar.
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();

        // The HUD cannot be cancelled by the user, so it stays until the upload callback dismisses
        // it. A dim amount of 0 leaves the screen behind it undimmed.
        kProgressHUD=KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在处理图片")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0f);


        rlXs = (RelativeLayout) findViewById(R.id.rlXs);
        tvXs = (TextView) findViewById(R.id.tvXs);
        tvright = (TextView) findViewById(R.id.tvright);
        tvValueXs = (TextView) findViewById(R.id.tvValueXs);
        rlXs1 = (RelativeLayout) findViewById(R.id.rlXs1);
        tvXs1 = (TextView) findViewById(R.id.tvXs1);
        tvright1 = (TextView) findViewById(R.id.tvright1);
        tvValueXs1 = (TextView) findViewById(R.id.tvValueXs1);
        rlXs2 = (RelativeLayout) findViewById(R.id.rlXs2);
        tvXs2 = (TextView) findViewById(R.id.tvXs2);
        tvright2 = (TextView) findViewById(R.id.tvright2);
        tvValueXs2 = (TextView) findViewById(R.id.tvValueXs2);
        rlXs3 = (RelativeLayout) findViewById(R.id.rlXs3);
        tvXs3 = (TextView) findViewById(R.id.tvXs3);
        tvright3 = (TextView) findViewById(R.id.tvright3);
        tvValueXs3 = (TextView) findViewById(R.id.tvValueXs3);
        rlXs4 = (RelativeLayout) findViewById(R.id.rlXs4);
        tvXs4 = (TextView) findViewById(R.id.tvXs4);
        tvright4 = (TextView) findViewById(R.id.tvright4);
        tvValueXs4 = (TextView) findViewById(R.id.tvValueXs4);
        rlXs5 = (RelativeLayout) findViewById(R.id.rlXs5);
        tvXs5 = (TextView) findViewById(R.id.tvXs5);
        tvright5 = (TextView) findViewById(R.id.tvright5);
        tvValueXs5 = (TextView) findViewById(R.id.tvValueXs5);
        gv = (GridViewForScrollView) findViewById(R.id.gv);
        rlphoto = (RelativeLayout) findViewById(R.id.rlphoto);

        rlXs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_sex1011).setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        // The wheel offers years 2000 to 2020 and starts on 2020. The chosen date
                        // is only read when the OK action is pressed.
                        WheelDatePickerV1 wheelPicker = (WheelDatePickerV1) v.findViewById(R.id.wheel_date_picker);
                        wheelPicker.setAtmospheric(true);
                        wheelPicker.setCurved(true);
                        wheelPicker.setYearStart(2000);
                        wheelPicker.setYearEnd(2020);
                        wheelPicker.setSelectedYear(2020);
                        wheelPicker.setSelectedItemTextColor(Color.parseColor("#0E77E4"));
                        wheelPicker.setItemTextColor(Color.parseColor("#686868"));
                        final TextView tvValue=(TextView) v.findViewById(R.id.tvValue);
                        TextView cancelAction=(TextView) v.findViewById(R.id.cancel_action);
                        cancelAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                            }
                        });
                        TextView okAction=(TextView) v.findViewById(R.id.cancel_action1);
                        okAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int year = wheelPicker.getCurrentYear();
                                String month;
                                // Month and day are zero-padded to two digits. For example, year
                                // 2019, month 3, day 7 gives "2019-03-07", which is the yyyy-MM-dd
                                // form that updateUserInfo extends with a time.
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
                                tvValueXs.setText(year + "-" + month + "-" + day);
                                // Also writes the Chinese-format date into the dialog's own label
                                // just before the dialog is dismissed.
                                tvValue.setText(year + "年" + month + "月" + day + "日");
                                bottomDialog.dismiss();
                            }
                        });
                    }
                }).setDimAmount(0.6f).setHeight(DisplayUtil.dip2px(activity, 275f)).show();
            }
        });
        // The row is disabled right after its listener is attached, so taps on it do not trigger
        // the picker while it stays disabled. The same happens for rows 1 to 4 below.
        rlXs.setEnabled(false);
        rlXs1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SRActivity receives a title and a hint. Its text comes back under the "value"
                // extra and is handled in onActivityResult with request code 1.
                Intent intent = new Intent(UserAddJzjlActivity.this, SRActivity.class);
                intent.putExtra("title", "就诊机构");
                intent.putExtra("hint", "请输入就诊的机构或诊所");
                startActivityForResult(intent, 1);
            }
        });
        rlXs1.setEnabled(false);
        rlXs2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_shxg44).setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        final WheelPicker wheelPicker = (WheelPicker) v.findViewById(R.id.wheel_time_picker_hour);
                        TextView tv=(TextView) v.findViewById(R.id.tvUnit);
                        tv.setText("");
                        final List<String> list = new ArrayList<>();
                        // The three department choices back the wheel. The same array is used to
                        // turn the selected position back into text on OK.
                        final   String[] departments = new String[]{"内科", "外科", "其他"};

                        for (int i = 0; i < departments.length; i++) {
                            list.add(departments[i]);
                        }
                        wheelPicker.setData(list);
                        // Position 1 pre-selects the second entry of the three.
                        wheelPicker.setSelectedItemPosition(1);
                        TextView cancelAction=(TextView) v.findViewById(R.id.cancel_action);
                        final TextView tvValue=(TextView) v.findViewById(R.id.tvValue);
                        TextView tvtip=(TextView) v.findViewById(R.id.tvtip);
                        cancelAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                            }
                        });
                        TextView okAction=(TextView) v.findViewById(R.id.cancel_action1);
                        okAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                                // The current wheel position indexes departments directly. The
                                // empty-string concatenation only forces a String.
                                tvValueXs2.setText(departments[wheelPicker.getCurrentItemPosition()] + "");
                            }
                        });
                    }
                }).setDimAmount(0.6f).setHeight(DisplayUtil.dip2px(activity, 275f)).show();
            }
        });

        rlXs2.setEnabled(false);
        rlXs3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same input screen as the institution row, but with request code 2. Its result
                // fills tvValueXs3.
                Intent intent = new Intent(UserAddJzjlActivity.this, SRActivity.class);
                intent.putExtra("title", "病情描述");
                intent.putExtra("hint", "请输入您详细的不适情况");
                startActivityForResult(intent, 2);
            }
        });

        rlXs3.setEnabled(false);
        rlXs4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 3 routes the returned text to tvValueXs4.
                Intent intent = new Intent(UserAddJzjlActivity.this, SRActivity.class);
                intent.putExtra("title", "诊断结果");
                intent.putExtra("hint", "请输入诊断医生给出的诊断结果");
                startActivityForResult(intent, 3);
            }
        });

        rlXs4.setEnabled(false);
        rlXs5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The medication screen receives the current medication list only when it is
                // non-empty, and the record id only when one is set. It returns a replacement list
                // under "beans" with request code 4.
                Intent intent = new Intent(UserAddJzjlActivity.this, UserDangQianYongYaoActivity.class);
                if(beans!=null&&beans.size()>0){
                    intent.putExtra("beans", (Serializable) beans);
                }
                if(!TextUtils.isEmpty(id)){
                    intent.putExtra("id",id);
                }
                startActivityForResult(intent, 4);
            }
        });


        rlphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked against the images already in picUrls when the row is
                // tapped.
                if (picUrls.size() >= 10) {
                    ToastUtils.show(activity, "最多10张图片", Toast.LENGTH_SHORT);
                    return;
                }
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_photo1).setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        TextView galleryAction = (TextView) v.findViewById(R.id.tvxc);
                        TextView captureAction = (TextView) v.findViewById(R.id.tvps);
                        galleryAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                                // Gallery and camera results arrive in takeSuccess, after
                                // onActivityResult has forwarded them to TakePhoto.
                                getTakePhoto().onPickFromGallery();
                            }
                        });
                        captureAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomDialog.dismiss();
                                // Each capture is written to a new UUID-named .jpg in the root of
                                // external storage, so earlier photos are never overwritten.
                                getTakePhoto().onPickFromCapture(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + UUID.randomUUID().toString() + ".jpg")));
                            }
                        });
                        TextView cancelAction=(TextView) v.findViewById(R.id.cancel_action);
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

        // A record passed by the caller switches the screen into edit mode and prefills every row.
        jzjlAddBean=(JzjlAddBean) getIntent().getSerializableExtra("bean");
        if(jzjlAddBean!=null){
            // visitingTime must be non-null and at least 10 characters long. Otherwise this
            // throws.
            tvValueXs.setText(jzjlAddBean.visitingTime.substring(0,10));
            tvValueXs1.setText(jzjlAddBean.visitingInstitution);
            tvValueXs2.setText(jzjlAddBean.department);
            tvValueXs3.setText(jzjlAddBean.illnessDescription);
            tvValueXs4.setText(jzjlAddBean.diagnosticResult);
            // Kept so it can be handed to the medication screen.
            id=jzjlAddBean.id;
            if(jzjlAddBean.pics!=null&&jzjlAddBean.pics.size()>0){
                for(int i=0;i<jzjlAddBean.pics.size();i++){
                    // Only the addresses are copied into picUrls. jzjlAddBean.pics keeps the full
                    // entries, including server ids, at the same positions.
                    picUrls.add(jzjlAddBean.pics.get(i).picAddress);
                }
            }
            if(jzjlAddBean.visitingRecordMedications!=null){
                // Shares the record's list object. A new list from the medication screen replaces
                // this reference, not the record's field, until updateUserInfo assigns it back.
                beans=jzjlAddBean.visitingRecordMedications;
            }
        }
        // The adapter draws from picUrls. Every change to that list below is followed by
        // notifyDataSetChanged.
        reportAdapter = new AddTjbgAdapter(this, picUrls);
        reportAdapter.setOnDeleteListener(new AddTjbgAdapter.OnDelete() {
            @Override
            public void onDelete(int pos) {
                // Removes the same position from picUrls and, when editing, from pics. This keeps
                // the two lists aligned.
                picUrls.remove(pos);
                if(jzjlAddBean!=null&&jzjlAddBean.pics!=null){
                 JzjlAddBean.VisitingRecordMedication.PicsBean picsBean= jzjlAddBean.pics.get(pos);
                   // Only pictures that carry a server id get a delete request. Pictures uploaded
                   // in this session are added to pics without an id, so removing them is purely
                   // local. The delete response is ignored.
                   if(!TextUtils.isEmpty(picsBean.id)){
                      PhotoApi.deleteJzjl(new StringCallback() {
                           @Override
                           public void onSuccess(String s, Call call, Response response) {
                           }
                       },picsBean.picAddress,picsBean.id);
                   }
                    jzjlAddBean.pics.remove(pos);
                }
                // Refreshes the grid after the list has shrunk.
                reportAdapter.notifyDataSetChanged();
            }
        });
        gv.setAdapter(reportAdapter);
    }

    /**
     * Builds the activity result from the current row texts. It runs on both exit paths, so it
     * must not finish the activity itself.
     */
    private void updateUserInfo() {
        // Date, institution and department are required. Text containing the character 请 counts as
        // not filled in, and in that case no result is set at all.
        if (tvValueXs.getText().toString().contains("请") || tvValueXs1.getText().toString().contains("请") || tvValueXs2.getText().toString().contains("请")) {
            ToastUitl.showToast(this,"存在必填项未填，未保存");
        } else {
            Intent intent = new Intent();
            if(jzjlAddBean==null){
                // A new record gets its pics list built from picUrls here. If there are no images
                // it stays null.
                List<JzjlAddBean.VisitingRecordMedication.PicsBean> beanList=null;
                if(picUrls.size()>0){
                    beanList=new ArrayList<>();
                    for(int i=0;i<picUrls.size();i++){
                        JzjlAddBean.VisitingRecordMedication.PicsBean picsBean=new JzjlAddBean.VisitingRecordMedication.PicsBean();
                        picsBean.picAddress=picUrls.get(i);
                        beanList.add(picsBean);
                    }

                }
                 JzjlAddBean bean=new JzjlAddBean();
                // Adds a midnight time. For example, "2019-03-07" becomes "2019-03-07 00:00:00".
                // The substring(0,10) in onCreate cuts it back to the date when the record is
                // edited again.
                bean.visitingTime=tvValueXs.getText().toString()+" 00:00:00";
                bean.visitingInstitution=tvValueXs1.getText().toString();
                bean.department=tvValueXs2.getText().toString();
                // The two optional fields are stored as null while their text still contains 请,
                // instead of saving the prompt text.
                bean.illnessDescription=tvValueXs3.getText().toString().contains("请")?null:tvValueXs3.getText().toString();
                bean.diagnosticResult=tvValueXs4.getText().toString().contains("请")?null:tvValueXs4.getText().toString();
                bean.visitingRecordMedications=beans;
                bean.pics=beanList;
                intent.putExtra("bean", bean);
                // Result code 110 marks a saved record for the caller, in both the new and the
                // edit branch.
                setResult(110, intent);
            }else {
                // In edit mode pics is not rebuilt, because the delete callback and the upload
                // callback have already kept it in line with picUrls.
                jzjlAddBean.visitingTime=tvValueXs.getText().toString()+" 00:00:00";
                jzjlAddBean.visitingInstitution=tvValueXs1.getText().toString();
                jzjlAddBean.department=tvValueXs2.getText().toString();
                jzjlAddBean.illnessDescription=tvValueXs3.getText().toString().contains("请")?null:tvValueXs3.getText().toString();
                jzjlAddBean.diagnosticResult=tvValueXs4.getText().toString().contains("请")?null:tvValueXs4.getText().toString();
                jzjlAddBean.visitingRecordMedications=beans;
                intent.putExtra("bean", jzjlAddBean);
                setResult(110, intent);
            }
        }

    }
    /**
     * Medication entries for the record. Null when none were loaded or returned, and then stored
     * as null in the result.
     */
    List<JzjlAddBean.VisitingRecordMedication> beans;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is first handed to TakePhoto, so gallery and camera results reach
        // takeSuccess. The request-code checks below only react to codes 1 to 4.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, such as when the input screen is left without saving, leaves the current
        // value unchanged.
        if (requestCode == 1 && data != null) {
            String string = data.getStringExtra("value");
            tvValueXs1.setText(string);
        }
        if (requestCode == 2 && data != null) {
            String string = data.getStringExtra("value");
            tvValueXs3.setText(string);
        }
        if (requestCode == 3 && data != null) {
            String string = data.getStringExtra("value");
            tvValueXs4.setText(string);
        }
        if (requestCode == 4 && data != null) {
           // Replaces the whole list with what the medication screen returned. The cast is
           // unchecked.
           beans=(List<JzjlAddBean.VisitingRecordMedication>)data.getSerializableExtra("beans");
        }

    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        updateUserInfo();
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets TakePhoto store its own state in the bundle along with the activity's state.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission answer is turned into a type and handed back with the invokeParam saved
        // by invoke, so TakePhoto can carry on with the pending call.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    private InvokeParam invokeParam;

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;

    }

    private TakePhoto takePhoto;

    /**
     * Created lazily and bound through TakePhotoInvocationHandler with this activity as the
     * InvokeListener, so every TakePhoto call goes through invoke first. Always get it through
     * this method rather than the field.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
        // The picked images are compressed with a 500 * 1024 = 512000 byte cap before uploading.
        // Only the first image of the result is used.
        CompressImageImpl.of(this, //
                new CompressConfig.Builder().setMaxSize(500 * 1024).create(), //
                result.getImages(), new CompressImage.CompressListener() {
                    @Override
                    public void onCompressSuccess(ArrayList<TImage> images) {
                        Log.i("debug", "//图片压缩成功");
                        if (images.size() > 0) {
                            BitmapFactory.decodeFile(images.get(0).getOriginalPath());
                            // Logs the original and compressed file sizes for comparison.
                            Log.i("debug", new File(images.get(0).getOriginalPath()).length() + "//图片压缩成功" + new File(images.get(0).getCompressPath()).length());
                            // Shown only once compression has succeeded. Dismissal happens in
                            // whichever upload callback runs.
                            kProgressHUD.show();
                            LoginApi.upImage(new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    LogUtils.d(s);
                                    // The URL is only kept when resultCode is "200", resultData is
                                    // present and its url is non-empty. Any other response hides
                                    // the HUD and adds nothing.
                                    PhotoResultBean bean = new Gson().fromJson(s, PhotoResultBean.class);
                                    kProgressHUD.dismiss();
                                    if (bean != null) {
                                        if ("200".equals(bean.resultCode)) {
                                            if (bean.resultData != null) {
                                                if (!TextUtils.isEmpty(bean.resultData.url)) {
                                                    picUrls.add(bean.resultData.url);
                                                    reportAdapter.notifyDataSetChanged();
                                                    JzjlAddBean.VisitingRecordMedication.PicsBean picsBean=new JzjlAddBean.VisitingRecordMedication.PicsBean();
                                                    picsBean.picAddress=bean.resultData.url;
                                                    // When editing, the new picture is appended to
                                                    // pics as well (created if the record had
                                                    // none), keeping it aligned with picUrls. For a
                                                    // new record, pics is built from picUrls at
                                                    // save time instead.
                                                    if(jzjlAddBean!=null){
                                                        // In edit mode the new picture is appended to pics
                                                        // as well, creating the list if the record had none,
                                                        // so it stays aligned with picUrls. The new entry
                                                        // has no id, so deleting it later sends no request.
                                                        if(jzjlAddBean.pics==null) jzjlAddBean.pics=new ArrayList<>();
                                                        jzjlAddBean.pics.add(picsBean);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    // A failed upload only hides the HUD, and picUrls is left
                                    // unchanged.
                                    kProgressHUD.dismiss();
                                }
                            }, new File(images.get(0).getCompressPath()));
                        }
                    }

                    @Override
                    public void onCompressFailed(ArrayList<TImage> images, String msg) {
                        // A failed compression is only logged. The HUD was never shown on this
                        // path, so there is nothing to dismiss.
                        Log.i("debug", "//图片压缩失败");

                    }
                }).compress();
    }


    @Override
    public void takeFail(TResult result, String msg) {
        // Failures from picking or capturing are only logged, with no message to the user.
        Log.i("debug", "takeFail:" + msg);
    }

    /**
     * 取消
     */
    @Override
    public void takeCancel() {
        // Cancelling the picker is only logged, and the photo list stays unchanged.
        Log.i("debug", getResources().getString(R.string.msg_operation_canceled));

    }
}
