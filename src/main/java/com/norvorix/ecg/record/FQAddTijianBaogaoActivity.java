/*
 * Collects an exam report made of a date picked on a wheel, a free-text field and up to 10 photos.
 * Photos are picked from the gallery or taken with the camera through TakePhoto. Each one is
 * compressed, and the first compressed file is uploaded with LoginApi.upImage; the returned URL is
 * appended to picUrls, which also backs the grid. The activity forwards saved state, activity
 * results and permission results to the TakePhoto instance from getTakePhoto(), which drives
 * takeSuccess, takeFail and takeCancel. On back, if all three parts are filled, the date, text and
 * URL list go back to the caller with result code 123.
 */
package com.norvorix.ecg.record;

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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.LoginApi;
import com.norvorix.ecg.base.view.WheelDatePickerV1;
import com.norvorix.ecg.report.adapter.AddTjbgAdapter;
import com.norvorix.ecg.report.model.PhotoResultBean;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.DisplayUtil;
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

public class FQAddTijianBaogaoActivity extends BaseBusinessActivity implements TakePhoto.TakeResultListener, InvokeListener {

    /**
     * Spinner shown only while a compressed image is uploading.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Kept only when the permission check answers WAIT, so that onRequestPermissionsResult can
     * resume the pending pick or capture.
     */
    private InvokeParam invokeParam;
    /**
     * Created lazily; always reach it through getTakePhoto(), never this field directly.
     */
    private TakePhoto takePhoto;
    /**
     * Holds the chosen date in dash form; updateUserInfo() reads it as "time".
     */
    private TextView tvValueXs;
    /**
     * Free-text result, returned as "jg".
     */
    private EditText etv1;
    private GridViewForScrollView gridview;
    private RelativeLayout rlXs;
    private RelativeLayout rlphoto;

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_add_tjbg);
        setTitleBar("添加体检报告", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the result before finish(), since a result set after finishing never
                // reaches the caller.
                updateUserInfo();
                activity.finish();
            }
        });
        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在处理图片")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0f);

        tvValueXs = findViewById(R.id.tvValueXs);
        etv1 = findViewById(R.id.etv1);
        gridview = findViewById(R.id.gridview);
        rlphoto = findViewById(R.id.rlphoto);
        // The adapter shares the picUrls list object, so an appended URL shows up after
        // notifyDataSetChanged().
        reportAdapter = new AddTjbgAdapter(this, picUrls);
        gridview.setAdapter(reportAdapter);
        rlXs = findViewById(R.id.rlXs);
        rlXs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_sex101)               // Dialog布局文件id
                        .setViewListener(new BottomDialog.ViewListener() {       // dialog布局文件里的控件可从bindView方法的参数view中寻找
                            @Override
                            public void bindView(View view) {
                                final WheelDatePickerV1 wheelPicker = (WheelDatePickerV1) view.findViewById(R.id.wheel_date_picker);
                                wheelPicker.setAtmospheric(true);
                                wheelPicker.setCurved(true);
                                // The year wheel runs from 2000 up to the current year and starts
                                // on the current year.
                                wheelPicker.setYearStart(2000);           // 设置最小年份，
                                wheelPicker.setYearEnd(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));             // 设置最大年份，
                                wheelPicker.setSelectedYear(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));        // 设置当前选中的年
                                wheelPicker.setSelectedItemTextColor(Color.parseColor("#0E77E4"));//设置选中文字颜色
                                wheelPicker.setItemTextColor(Color.parseColor("#686868"));//设置文字颜色
                                final TextView tvValue = view.findViewById(R.id.tvValue);
                                view.findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                view.findViewById(R.id.cancel_action1).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Pads month and day to two digits, so month 3 and day 7
                                        // become "03" and "07". The year is used as the wheel
                                        // returns it.
                                        int year = wheelPicker.getCurrentYear();
                                        String month, day;
                                        if (wheelPicker.getCurrentMonth() < 10) {
                                            month = "0" + wheelPicker.getCurrentMonth();
                                        } else {
                                            month = wheelPicker.getCurrentMonth() + "";
                                        }
                                        //获取日
                                        if (wheelPicker.getCurrentDay() < 10) {
                                            day = "0" + wheelPicker.getCurrentDay();
                                        } else {
                                            day = wheelPicker.getCurrentDay() + "";
                                        }
                                        // The dash form goes to the screen field that is returned
                                        // to the caller, and the form with 年/月/日 goes to the
                                        // dialog's own label.
                                        tvValueXs.setText(year + "-" + month + "-" + day);
                                        tvValue.setText(year + "年" + month + "月" + day + "日");
                                        bottomDialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setDimAmount(0.6f)            // Dialog window背景表面暗度值
                        .setHeight(DisplayUtil.dip2px(activity, 275))
                        .show();
            }
        });
        rlphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit counts only URLs already uploaded; at 10 the source dialog does not
                // open.
                if (picUrls.size() >= 10) {
                    ToastUtils.show(activity, "最多10张图片", Toast.LENGTH_SHORT);
                    return;
                }
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_photo1)               // Dialog布局文件id
                        .setViewListener(new BottomDialog.ViewListener() {       // dialog布局文件里的控件可从bindView方法的参数view中寻找
                            @Override
                            public void bindView(View view) {
                                TextView tvXc = view.findViewById(R.id.tvxc);
                                TextView tvPs = view.findViewById(R.id.tvps);
                                tvXc.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                        // Gallery pick; the chosen image reaches takeSuccess via
                                        // onActivityResult.
                                        getTakePhoto().onPickFromGallery();//相册
                                    }
                                });
                                tvPs.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //照相
                                        bottomDialog.dismiss();
                                        // The camera writes to a new random-UUID file in the
                                        // external storage root, so each capture gets its own
                                        // path.
                                        Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + UUID.randomUUID().toString() + ".jpg"));
                                        getTakePhoto().onPickFromCapture(imageUri);
                                    }
                                });
                                view.findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setDimAmount(0.6f)            // Dialog window背景表面暗度值
                        .setHeight(DisplayUtil.dip2px(activity, 245))
                        .show();

            }
        });
    }

    /**
     * Returns without setting a result if the date is blank, the text is blank or no picture has
     * been uploaded; otherwise it sets result code 123 with "time", "jg" and "bg".
     */
    private void updateUserInfo() {
        if (TextUtils.isEmpty(tvValueXs.getText().toString()) || TextUtils.isEmpty(etv1.getText().toString()) || picUrls.size() <= 0) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("time", tvValueXs.getText().toString());
        intent.putExtra("jg", etv1.getText().toString());
        // picUrls is an ArrayList, which is Serializable, so the cast holds.
        intent.putExtra("bg", (Serializable) picUrls);
        setResult(123, intent);
    }


    AddTjbgAdapter reportAdapter;
    /**
     * Server URLs of uploaded images, in upload order; this list is both the grid data and the
     * "bg" result.
     */
    List<String> picUrls = new ArrayList<>();

    @Override
    public void onBackPressed() {
        updateUserInfo();
        super.onBackPressed();
    }

    //**************************************拍照 */

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets TakePhoto store its own state in the bundle before the activity's state is saved.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto must see every activity result, since it finishes the gallery or camera flow
        // and then calls takeSuccess, takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the grant result into a permission type, and hands it with the stored invokeParam
        // to TakePhoto so the waiting call can proceed.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Called by the proxy before each TakePhoto method. WAIT means permissions were requested,
        // so the call is parked in invokeParam until onRequestPermissionsResult.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // The proxy routes each TakePhoto call through invoke() above, so permission checks
            // happen before the real implementation runs.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
        // Targets compressed images of at most 512000 bytes.
        CompressConfig config = new CompressConfig.Builder().setMaxSize(512000).create();
        CompressImage compressImage = CompressImageImpl.of(this, config, result.getImages(), new CompressImage.CompressListener() {
            @Override
            public void onCompressSuccess(ArrayList<TImage> images) {
                Log.i("debug", "//图片压缩成功");
                // Only the first image of the result is uploaded; any others are ignored.
                if (images.size() > 0) {
                    BitmapFactory.decodeFile(images.get(0).getOriginalPath());
                    Log.i("debug", new File(images.get(0).getOriginalPath()).length() + "//图片压缩成功" + new File(images.get(0).getCompressPath()).length());
                    // The spinner is shown here, after compression, so it covers only the upload.
                    kProgressHUD.show();
                    LoginApi.upImage(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.d(s);
                            // A body that is not the server's JSON (an error page, say) counts as
                            // no reply, so the HUD below is still dismissed.
                            PhotoResultBean resultBean = null;
                            try {
                                resultBean = new Gson().fromJson(s, PhotoResultBean.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            kProgressHUD.dismiss();
                            // A URL is added only when resultCode is "200" and the URL is
                            // non-empty; otherwise the image is dropped without a message.
                            if (resultBean != null && "200".equals(resultBean.resultCode)) {
                                if (resultBean.resultData != null && !TextUtils.isEmpty(resultBean.resultData.url)) {
                                    picUrls.add(resultBean.resultData.url);
                                    reportAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // Dismisses the spinner on network failure; picUrls stays unchanged.
                            kProgressHUD.dismiss();
                        }
                    }, new File(images.get(0).getCompressPath()));
                }
            }

            @Override
            public void onCompressFailed(ArrayList<TImage> images, String msg) {
                // Compression failure only logs, so nothing is uploaded and no message is shown.
                Log.i("debug", "//图片压缩失败");
            }
        });
        compressImage.compress();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // A failed pick or capture is only logged; picUrls is untouched.
        Log.i("debug", "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        // Cancelling is logged with the shared cancelled-operation text and changes nothing.
        Log.i("debug", getResources().getString(R.string.msg_operation_canceled));
    }

}
