/*
 * Edits one medication entry (drug, daily frequency, single dose, treatment course, start date and
 * up to three photos) and hands it back to the calling screen as a serialized bean with result
 * code 110. onCreate wires each row to a child activity or a bottom-sheet picker, and
 * onActivityResult copies the child results into the labels. Photos go from TakePhoto through
 * compression and upload into picUrls, and from there into the grid adapter. When a bean arrives
 * in the "bean" extra, the screen works in edit mode and mutates that same object. Without one,
 * updateUserInfo builds a new bean from the labels when the screen closes by the title-bar back
 * button or the system back key.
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
import com.norvorix.ecg.record.AddLiaoChengActivity;
import com.norvorix.ecg.record.AddYaoPingActivity;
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
 * Implements TakeResultListener so TakePhoto reports picks and captures to takeSuccess, takeFail
 * and takeCancel. Implements InvokeListener so the TakePhoto proxy can ask invoke whether its
 * permissions are granted before it acts.
 */
public class UserAddDqyyActivity extends BaseBusinessActivity implements TakePhoto.TakeResultListener, InvokeListener {

    /**
     * Created lazily by getTakePhoto. Read it only through that method, because the callbacks may
     * run before any photo action has created it.
     */
    private TakePhoto takePhoto;
    /**
     * Holds the TakePhoto call that is waiting for a permission answer, so
     * onRequestPermissionsResult can resume it. It is null until invoke receives a WAIT result.
     */
    private InvokeParam invokeParam;

    private RelativeLayout rlXs;
    private TextView tvXs;
    private TextView tvright;
    private TextView tvValueXs;
    private RelativeLayout rlXs1;
    private TextView tvXs1;
    private TextView tvright1;
    private TextView tvValueXs1;
    private RelativeLayout rlXs2;
    private TextView tvXs2;
    private TextView tvright2;
    private TextView tvValueXs2;
    private RelativeLayout rlXs3;
    private TextView tvXs3;
    private TextView tvright3;
    private TextView tvValueXs3;
    private RelativeLayout rlXs4;
    private TextView tvXs4;
    private TextView tvright4;
    private TextView tvValueXs4;
    /**
     * Modal spinner that cannot be cancelled. It is shown just before an upload starts and
     * dismissed in both the success and the error callback of that upload.
     */
    private KProgressHUD kProgressHUD;
    private GridViewForScrollView gv;
    /**
     * Displays picUrls in the grid and reports delete taps back through the OnDelete listener set
     * in onCreate.
     */
    AddTjbgAdapter reportAdapter;
    /**
     * Shared backing list of the adapter, holding image URLs in display order. Every add or remove
     * is followed by notifyDataSetChanged. The limit of three is checked only when the photo row
     * is tapped, not when an upload finishes.
     */
    List<String> picUrls=new ArrayList<>();
    private RelativeLayout rlPhoto;

    /**
     * Alpha 0 makes the status bar fully transparent. onCreate then applies a solid primary color
     * with setColorNoTranslucent.
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(UserAddDqyyActivity.this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window up instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_dqyy_user);
        // The back action saves first and then finishes. finish runs even when updateUserInfo
        // stops on its validation toast, and in that case no bean is handed back.
        setTitleBar("当前用药", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserInfo();
                activity.finish();
            }
        });
        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();
        // The spinner is built once here and reused for every upload. It has no dim and a fixed
        // label, and setCancellable(false) stops the user from dismissing it during an upload.
        kProgressHUD = KProgressHUD.create(UserAddDqyyActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在处理图片")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0);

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
        gv = (GridViewForScrollView) findViewById(R.id.gv);
        rlPhoto = (RelativeLayout) findViewById(R.id.rlPhoto);
        // Drug name row: it opens AddYaoPingActivity with request code 1. onActivityResult writes
        // the returned "value" into tvValueXs.
        rlXs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAddDqyyActivity.this, AddYaoPingActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        // Daily frequency row: it opens a bottom-sheet wheel instead of an activity, so its result
        // is written straight into tvValueXs1 by the OK handler.
        rlXs1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_shxg444)               //依赖布局
                        .setViewListener(new BottomDialog.ViewListener() {    //dialog的监听事件
                            @Override
                            public void bindView(View v) {
                                final WheelPicker wheelTimePickerHour = (WheelPicker) v.findViewById(R.id.wheel_time_picker_hour);
                                TextView tvUnit= (TextView) v.findViewById(R.id.tvUnit);
                                // The unit label is blanked because each option string already
                                // carries its unit.
                                tvUnit.setText("");
                                List list=new ArrayList();
                                String[] options=new String[]{"1 次/天","2 次/天","3 次/天","4 次/天","5 次/天"};
                                for (int i = 0; i < options.length; i++) {
                                    list.add(options[i]);
                                }
                                wheelTimePickerHour.setData(list);
                                // Position 1 preselects the second option, "2 次/天". The wheel
                                // index equals the array index.
                                wheelTimePickerHour.setSelectedItemPosition(1);
                                TextView tvCancle= (TextView) v.findViewById(R.id.cancel_action);
                                TextView tvValue = (TextView) v.findViewById(R.id.tvValue);
                                TextView tvTip= (TextView) v.findViewById(R.id.tvtip);
                                tvCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                TextView tvOk= (TextView) v.findViewById(R.id.cancel_action1);
                                tvOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                        // The wheel position indexes back into the same options
                                        // array that filled the wheel. For example, position 2
                                        // writes "3 次/天" into tvValueXs1.
                                        tvValueXs1.setText(""+options[wheelTimePickerHour.getCurrentItemPosition()]);
                                    }
                                });
                            }
                        })
                        .setDimAmount(0.6f)     //调暗背景
                        .setHeight(DisplayUtil.dip2px(activity,275))         //弹窗的高度
                        .show();

            }
        });

        // Single dose row: SRActivity gets a title and a hint through extras and returns free text
        // under "value" with request code 2.
        rlXs2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAddDqyyActivity.this, SRActivity.class);
                intent.putExtra("title","单次剂量");
                intent.putExtra("hint","如: 20 mg");
                startActivityForResult(intent, 2);
            }
        });

        // Treatment course row: AddLiaoChengActivity returns two values, "value" and "value1".
        // onActivityResult stores them in treatment and treatmentTotal, and tvValueXs3 only
        // displays them joined.
        rlXs3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAddDqyyActivity.this, AddLiaoChengActivity.class);
                startActivityForResult(intent, 3);
            }
        });

        // Start date row: the date wheel is limited to its configured year range, with the last
        // year preselected, and selected items are drawn in a highlight color.
        rlXs4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_sex10111)               //依赖布局
                        .setViewListener(new BottomDialog.ViewListener() {    //dialog的监听事件
                            @Override
                            public void bindView(View v) {
                                final WheelDatePickerV1 wheelPicker = (WheelDatePickerV1) v.findViewById(R.id.wheel_date_picker);
                                wheelPicker.setAtmospheric(true);
                                wheelPicker.setCurved(true);
                                wheelPicker.setYearStart(2000);
                                wheelPicker.setYearEnd(2020);
                                wheelPicker.setSelectedYear(2020);
                                wheelPicker.setSelectedItemTextColor(Color.parseColor("#0E77E4"));
                                wheelPicker.setItemTextColor(Color.parseColor("#686868"));
                                final TextView tvValue= (TextView) v.findViewById(R.id.tvValue);
                                TextView tvCancle = (TextView) v.findViewById(R.id.cancel_action);
                                tvCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                TextView tvOk= (TextView) v.findViewById(R.id.cancel_action1);
                                tvOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Month and day are zero-padded to two digits so the label
                                        // always has yyyy-MM-dd shape. For example, month 3 and
                                        // day 7 become "03" and "07". That shape matters because
                                        // updateUserInfo appends " 00:00:00", and loading cuts the
                                        // stored value back to its first 10 characters.
                                        int year=wheelPicker.getCurrentYear();
                                        String month="";
                                        if((wheelPicker.getCurrentMonth()) < 10){
                                            month="0"+wheelPicker.getCurrentMonth();
                                        }else{
                                            month=String.valueOf(wheelPicker.getCurrentMonth());
                                        }

                                        String day="";
                                        if(wheelPicker.getCurrentDay() < 10){
                                            day="0"+wheelPicker.getCurrentDay();
                                        }else{
                                            day=String.valueOf(wheelPicker.getCurrentDay());
                                        }

                                        tvValueXs4.setText(year+"-"+month+"-"+day);
                                        bottomDialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setDimAmount(0.6f)     //调暗背景
                        .setHeight(DisplayUtil.dip2px(activity,275))         //弹窗的高度
                        .show();
            }
        });
        // Photo row: it refuses with a toast once three URLs are present, and otherwise offers
        // gallery, camera or cancel in a bottom sheet.
        rlPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(picUrls.size() >= 3 ){
                    ToastUtils.show(activity,"最多3张图片",Toast.LENGTH_SHORT);
                    return;
                }
                BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_photo1)               //依赖布局
                        .setViewListener(new BottomDialog.ViewListener() {    //dialog的监听事件
                            @Override
                            public void bindView(View v) {
                                TextView tvxc= (TextView) v.findViewById(R.id.tvxc);
                                TextView tvps= (TextView) v.findViewById(R.id.tvps);
                                tvxc.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                        // Goes through getTakePhoto so the proxy performs its
                                        // permission check first. The chosen image comes back
                                        // through onActivityResult to takeSuccess.
                                        getTakePhoto().onPickFromGallery();
                                    }
                                });
                                tvps.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                        // The capture target is a new file with a random UUID name
                                        // at the root of external storage, so repeated captures
                                        // never overwrite each other.
                                        File file=new File(Environment.getExternalStorageDirectory()
                                                .getAbsolutePath()+"/"+ UUID.randomUUID().toString()+".jpg");
                                        Uri uri=Uri.fromFile(file);
                                        getTakePhoto().onPickFromCapture(uri);
                                    }
                                });
                                TextView tvOk= (TextView) v.findViewById(R.id.cancel_action);
                                tvOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setDimAmount(0.6f)     //调暗背景
                        .setHeight(DisplayUtil.dip2px(activity,245))         //弹窗的高度
                        .show();
            }
        });
        // A null extra means a new entry is being created. A non-null one means an existing entry
        // is being edited in place, and the same object is later returned.
        visitingRecordMedication = (JzjlAddBean.VisitingRecordMedication) getIntent().getSerializableExtra("bean");
        // The adapter is attached before the loaded URLs are added, so the single
        // notifyDataSetChanged below refreshes the grid once they are in.
        reportAdapter = new AddTjbgAdapter(UserAddDqyyActivity.this, picUrls);
        gv.setAdapter(reportAdapter);
        if(visitingRecordMedication != null){
            tvValueXs.setText(visitingRecordMedication.drugName);
            tvValueXs1.setText(visitingRecordMedication.drugNumber);
            tvValueXs2.setText(visitingRecordMedication.drugDose);
            // The course values are copied into the fields as well as shown in the label, because
            // validation and saving read the fields and never parse tvValueXs3.
            treatment=visitingRecordMedication.treatment;
            treatmentTotal=visitingRecordMedication.treatmentTotal;
            tvValueXs3.setText("疗程周期: "+treatment + "  总疗程数: " + treatmentTotal);
            if(!TextUtils.isEmpty(visitingRecordMedication.medicineTime)){
                // Keeps only the yyyy-MM-dd part. A non-empty value shorter than 10 characters
                // would throw here.
                tvValueXs4.setText(visitingRecordMedication.medicineTime.substring(0,10));
            }
            // picUrls is filled in the same order as pics. The delete handler depends on this,
            // since it uses one position for both lists.
            if(visitingRecordMedication.pics != null){
                for(int i = 0 ;i<visitingRecordMedication.pics.size() ;i++){
                    picUrls.add(visitingRecordMedication.pics.get(i).picAddress);
                }
            }
            reportAdapter.notifyDataSetChanged();
        }
        reportAdapter.setOnDeleteListener(new AddTjbgAdapter.OnDelete() {
            @Override
            public void onDelete(int position) {
                picUrls.remove(position);
                if(visitingRecordMedication != null && visitingRecordMedication.pics != null){
                    // Reads pics at the same index just removed from picUrls, so this relies on
                    // picUrls and pics staying in the same order and length. Both are filled
                    // together at load time, and uploads append to both. Entries with an id already
                    // exist on the server and are deleted there as well. Freshly uploaded entries
                    // have no id and are only dropped locally.
                    JzjlAddBean.VisitingRecordMedication.PicsBean bean = visitingRecordMedication.pics.get(position);
                    if(!TextUtils.isEmpty(bean.id)){
                        PhotoApi.deleteYyjl(new StringCallback(){
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                            }
                        }, bean.picAddress, bean.id);
                    }
                    visitingRecordMedication.pics.remove(position);
                }
                reportAdapter.notifyDataSetChanged();
            }
        });
        // All five field rows are disabled after their listeners are attached. Disabled views
        // ignore taps, so those listeners do not fire while the rows stay disabled. The photo row
        // is not disabled here.
        rlXs.setEnabled(false);
        rlXs1.setEnabled(false);
        rlXs2.setEnabled(false);
        rlXs3.setEnabled(false);
        rlXs4.setEnabled(false);
    }
    /**
     * The bean under edit, or null in create mode. updateUserInfo, the delete handler and the
     * upload callback all branch on this null check.
     */
    JzjlAddBean.VisitingRecordMedication visitingRecordMedication;

    /**
     * Course length and course count as returned by AddLiaoChengActivity or loaded from the bean.
     * Both must be non-empty for a save.
     */
    String treatment;
    String treatmentTotal;


    /**
     * Validates the labels and then sets result 110 carrying the bean under the "bean" extra. It
     * only sets the result; the callers close the screen afterwards.
     */
    private void updateUserInfo() {
        // A label that still contains the character 请 is treated as unfilled. The course is
        // checked through its two fields because its label is built from them. Any failure shows a
        // toast and sets no result.
        if(tvValueXs.getText().toString().contains("请") ||
                tvValueXs1.getText().toString().contains("请") ||
                tvValueXs2.getText().toString().contains("请") ||
                tvValueXs4.getText().toString().contains("请") ||
                TextUtils.isEmpty(treatment) ||
                TextUtils.isEmpty(treatmentTotal)){
            ToastUitl.showToast(this,"存在必填项未填，未保存");
            return;
        }


        // With no incoming bean, the pics list is rebuilt from picUrls, so none of its entries
        // carries an id. When editing, pics is not rebuilt; it is kept in step by the upload and
        // delete callbacks instead.
        if(this.visitingRecordMedication == null){
            JzjlAddBean.VisitingRecordMedication visitingRecordMedication=new JzjlAddBean.VisitingRecordMedication();
            visitingRecordMedication.drugName=tvValueXs.getText().toString();
            visitingRecordMedication.drugNumber=tvValueXs1.getText().toString();
            visitingRecordMedication.drugDose=tvValueXs2.getText().toString();
            visitingRecordMedication.treatment=this.treatment;
            visitingRecordMedication.treatmentTotal=this.treatmentTotal;
            // " 00:00:00" turns the picked date into a date-time string. The load path trims it
            // back with substring(0,10).
            visitingRecordMedication.medicineTime=tvValueXs4.getText().toString()+" 00:00:00";
            visitingRecordMedication.pics=new ArrayList<>();
            for(int i=0;i<picUrls.size();i++){
                JzjlAddBean.VisitingRecordMedication.PicsBean picsBean=new JzjlAddBean.VisitingRecordMedication.PicsBean();
                picsBean.picAddress=picUrls.get(i);
                visitingRecordMedication.pics.add(picsBean);
            }
            Intent intent = new Intent();
            intent.putExtra("bean", visitingRecordMedication);
            setResult(110, intent);
        }else {
            // In edit mode only the text fields are overwritten. pics is left as maintained by the
            // upload and delete callbacks, so existing picture ids survive.
            this.visitingRecordMedication.drugName=tvValueXs.getText().toString();
            this.visitingRecordMedication.drugNumber=tvValueXs1.getText().toString();
            this.visitingRecordMedication.drugDose=tvValueXs2.getText().toString();
            this.visitingRecordMedication.treatment=this.treatment;
            this.visitingRecordMedication.treatmentTotal=this.treatmentTotal;
            this.visitingRecordMedication.medicineTime=tvValueXs4.getText().toString()+" 00:00:00";
            Intent intent = new Intent();
            intent.putExtra("bean", this.visitingRecordMedication);
            setResult(110, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Saving runs before super, because super finishes the activity and a result set after
        // that point would not reach the caller.
        updateUserInfo();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto is forwarded every result first, so gallery and camera results reach
        // takeSuccess. The request-code checks below then handle the three field pickers.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch also needs data to be non-null, so backing out of a child screen without a
        // result intent leaves the label unchanged.
        if(requestCode == 1 && data != null){
            String value = data.getStringExtra("value");
            tvValueXs.setText(value);
        }

        if(requestCode == 2 && data != null){
            String value = data.getStringExtra("value");
            tvValueXs2.setText(value);
        }

        if(requestCode == 3 && data != null){
            treatment = data.getStringExtra("value");
            treatmentTotal = data.getStringExtra("value1");
            // Rebuilds the course label from both returned values, in the same format used when
            // loading a bean.
            tvValueXs3.setText("疗程周期: "+treatment + "  总疗程数: " + treatmentTotal);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets TakePhoto keep its pending operation state when the activity is recreated, for
        // example while the camera app is in front.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Maps the raw grant result to a TakePhoto permission type. handlePermissionsResult then
        // continues or cancels the stored invokeParam.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // The proxy calls this before each TakePhoto operation. WAIT means a permission request
        // was issued, so the call is kept for onRequestPermissionsResult to resume.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // Wrapping TakePhotoImpl in TakePhotoInvocationHandler routes each call through
            // invoke, so permission checks happen before any gallery or camera action.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {

        //开始压缩图片
        CompressConfig config = new CompressConfig.Builder().setMaxSize(500*1024).create();
        //压缩图片
        CompressImageImpl.of(UserAddDqyyActivity.this, config, result.getImages(), new CompressImage.CompressListener() {
            @Override
            public void onCompressSuccess(ArrayList<TImage> images) {
                Log.i("debug", "//图片压缩成功");
                // Only the first compressed image is uploaded, even when several were returned. An
                // empty list uploads nothing and never shows the spinner.
                if (images.size() > 0) {
                    BitmapFactory.decodeFile(images.get(0).getOriginalPath());
                    // Logs the original and compressed sizes in bytes side by side, to show how
                    // much the compression saved.
                    Log.i("debug", new File(images.get(0).getOriginalPath()).length()+"//图片压缩成功"+new File(images.get(0).getCompressPath()).length());
                    kProgressHUD.show();
                    LoginApi.upImage(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.d(s);
                            // The spinner is dismissed after parsing, whatever the response holds.
                            PhotoResultBean photoResultBean= new Gson().fromJson(s,PhotoResultBean.class);
                            kProgressHUD.dismiss();
                            // A URL is added only when resultCode is "200" and the url is
                            // non-empty. It is appended to pics only when editing an existing
                            // bean, whose pics list is created if it had none. In new mode, pics
                            // is built from picUrls at save time.
                            if(photoResultBean != null && "200".equals(photoResultBean.resultCode)){
                                if(photoResultBean.resultData != null){
                                    if(!TextUtils.isEmpty(photoResultBean.resultData.url)){
                                        picUrls.add(photoResultBean.resultData.url);
                                        JzjlAddBean.VisitingRecordMedication.PicsBean picsBean = new JzjlAddBean.VisitingRecordMedication.PicsBean();
                                        picsBean.picAddress = photoResultBean.resultData.url;
                                        // In create mode there is no bean yet, so only picUrls
                                        // grows here, and updateUserInfo turns those URLs into
                                        // PicsBean entries at save time.
                                        if(visitingRecordMedication !=null){
                                            if(visitingRecordMedication.pics == null) visitingRecordMedication.pics = new ArrayList<>();
                                            visitingRecordMedication.pics.add(picsBean);
                                        }
                                        reportAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // The spinner is dismissed on error as well, so the screen is usable
                            // again. Nothing is added to picUrls.
                            super.onError(call, response, e);
                            kProgressHUD.dismiss();
                        }
                    },new File(images.get(0).getCompressPath()));
                }
            }

            @Override
            public void onCompressFailed(ArrayList<TImage> images, String msg) {
                // A compression failure is only logged. No upload starts and the spinner was never
                // shown, so nothing needs undoing.
                Log.i("debug", "//图片压缩失败");
            }
        }).compress();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Pick or capture failures are only logged, and picUrls is left unchanged.
        Log.i("debug", "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        Log.i("debug", getResources().getString(R.string.msg_operation_canceled));
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }
}
