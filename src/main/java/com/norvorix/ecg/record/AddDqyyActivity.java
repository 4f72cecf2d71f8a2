/*
 * Lets the user add or edit one medication entry: drug, daily frequency, single dose, course and
 * total courses, start date, and up to three pictures. An existing entry arrives as the "bean"
 * extra and fills the rows; otherwise each row keeps the text from the layout. Drug, dose and
 * course come back from other screens through onActivityResult with request codes 1 to 3, while
 * frequency and date come from bottom-sheet wheel pickers. Pictures go through TakePhoto, are
 * compressed and uploaded, and the returned URLs are kept in picUrls, a list the grid adapter
 * shares. Leaving by the back key or by the title bar's back action runs updateUserInfo, which
 * returns the entry with result code 110 only when every required row is filled.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.LoginApi;
import com.norvorix.ecg.base.api.PhotoApi;
import com.norvorix.ecg.base.view.WheelDatePickerV1;
import com.norvorix.ecg.record.model.JzjlAddBean;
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

//添加当前用药
public class AddDqyyActivity extends BaseBusinessActivity implements TakePhoto.TakeResultListener, InvokeListener {

    /**
     * Row containers for drug (rlXs), frequency (rlXs1), single dose (rlXs2), course (rlXs3) and
     * date (rlXs4); each row's click handler in onCreate opens its own picker.
     */
    private RelativeLayout rlXs;
    private RelativeLayout rlXs1;
    private RelativeLayout rlXs2;
    private RelativeLayout rlXs3;
    private RelativeLayout rlXs4;
    private TextView tvXs;
    private TextView tvXs1;
    private TextView tvXs2;
    private TextView tvXs3;
    private TextView tvXs4;
    private TextView tvright;
    private TextView tvright1;
    private TextView tvright2;
    private TextView tvright3;
    private TextView tvright4;
    /**
     * Value views for the five rows. Their text is what the user sees and also what updateUserInfo
     * saves, and the required-field check reads it directly.
     */
    private TextView tvValueXs;
    private TextView tvValueXs1;
    private TextView tvValueXs2;
    private TextView tvValueXs3;
    private TextView tvValueXs4;
    /**
     * Kept as fields rather than read back from tvValueXs3, because that view shows both values in
     * one combined label. updateUserInfo requires both to be non-empty.
     */
    String treatment;//疗程
    String treatmentTotal;//总疗程数
    private GridViewForScrollView gv;//图片
    private RelativeLayout rlPhoto;
    /**
     * Created lazily by getTakePhoto, so callers should go through that accessor rather than read
     * this field, which may still be null.
     */
    private TakePhoto takePhoto;
    /**
     * Holds a pick call while invoke reports WAIT, until onRequestPermissionsResult hands it back
     * to PermissionManager.
     */
    private InvokeParam invokeParam;
    /**
     * Non-cancellable spinner shown while a compressed picture uploads. Both upload callbacks
     * dismiss it.
     */
    private KProgressHUD kProgressHUD;

    @Override
    protected void setStatusBar() {
        // Alpha 0 makes the status bar fully transparent. onCreate also applies a solid
        // primary-colour bar after setting up the title bar.
        StatusBarUtil.setTranslucent(AddDqyyActivity.this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_dqyy);
        setTitleBar("当前用药", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same save step as the back key before finishing, so the result is
                // already set when the activity closes.
                updateUserInfo();
                activity.finish();
            }
        });
        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(AddDqyyActivity.this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();

        // Built once here and reused for every upload, so show and dismiss always act on the same
        // dialog.
        kProgressHUD = KProgressHUD.create(this)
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
        // Drug row uses request code 1. onActivityResult puts the returned "value" extra into
        // tvValueXs.
        rlXs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddDqyyActivity.this, AddYaoPingActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        rlXs1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_shxg444)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                final WheelPicker wheelPicker = (WheelPicker) v.findViewById(R.id.wheel_time_picker_hour);

                                TextView tvUnit = (TextView) v.findViewById(R.id.tvUnit);
                                tvUnit.setText("");
                                // The wheel lists the five frequencies in array order, so a wheel
                                // position is also an index into frequencies.
                                List list = new ArrayList<>();
                                final String[] frequencies = {"1 次/天", "2 次/天", "3 次/天", "4 次/天","5 次/天"};
                                for (int i = 0; i < 5; i++) {
                                    list.add(frequencies[i]);
                                }
                                wheelPicker.setData(list);
                                // The wheel opens on position 1, which is the second entry, "2
                                // 次/天".
                                wheelPicker.setSelectedItemPosition(1);
                                TextView cancel_action = (TextView) v.findViewById(R.id.cancel_action);
                                TextView tvValue = (TextView) v.findViewById(R.id.tvValue);
                                TextView tvtip = (TextView) v.findViewById(R.id.tvtip);

                                cancel_action.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                TextView confirm = (TextView) v.findViewById(R.id.cancel_action1);
                                confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //确定
                                        bottomDialog.dismiss();
                                        // Writes the chosen string itself; for example, position 2
                                        // gives "3 次/天". The wheel is read only on confirm, so
                                        // scrolling and then cancelling leaves the row unchanged.
                                        tvValueXs1.setText("" + frequencies[wheelPicker.getCurrentItemPosition()]);
                                    }
                                });
                            }
                        })
                        .setDimAmount(0.6f)
                        .setHeight(DisplayUtil.dip2px(AddDqyyActivity.this.activity, 275))
                        .show();
            }
        });
        rlXs2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dose row opens a generic input screen with a title and hint, using request code
                // 2. Its "value" extra goes into tvValueXs2.
                Intent intent = new Intent(AddDqyyActivity.this, SRActivity.class);
                intent.putExtra("title", "单次剂量");
                intent.putExtra("hint", "如: 20 mg");
                startActivityForResult(intent, 2);
            }
        });
        rlXs3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Course row uses request code 3. The result carries two extras: "value" for the
                // course and "value1" for the total.
                Intent intent = new Intent(AddDqyyActivity.this, AddLiaoChengActivity.class);
                startActivityForResult(intent, 3);
            }
        });

        rlXs4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_sex10111)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {

                                final WheelDatePickerV1 wheelPicker = (WheelDatePickerV1) v.findViewById(R.id.wheel_date_picker);
                                //年月日弹窗
                                wheelPicker.setAtmospheric(true);
                                wheelPicker.setCurved(true);
                                // The picker offers years 2000 through the current year and opens on
                                // the current year.
                                wheelPicker.setYearStart(2000);
                                // The end year and the initial year are both read from the
                                // calendar each time the sheet opens.
                                wheelPicker.setYearEnd(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
                                wheelPicker.setSelectedYear(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
                                wheelPicker.setSelectedItemTextColor(Color.parseColor("#0E77E4"));
                                wheelPicker.setItemTextColor(Color.parseColor("#686868"));

                                TextView tvValue = (TextView) v.findViewById(R.id.tvValue);

                                TextView cancel_action = (TextView) v.findViewById(R.id.cancel_action);
                                cancel_action.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //取消
                                        bottomDialog.dismiss();
                                    }
                                });
                                TextView confirm = (TextView) v.findViewById(R.id.cancel_action1);
                                confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //确定
                                        int currentYear = wheelPicker.getCurrentYear();
                                        // Month and day are zero-padded to two digits: month 3
                                        // becomes "03" while 12 stays "12". This gives a
                                        // yyyy-MM-dd string that updateUserInfo later extends with
                                        // a midnight time.
                                        String curMonth = wheelPicker.getCurrentMonth() < 10 ? "0" + wheelPicker.getCurrentMonth() : String.valueOf(wheelPicker.getCurrentMonth());
                                        String curDay = wheelPicker.getCurrentDay() < 10 ? "0" + wheelPicker.getCurrentDay() : String.valueOf(wheelPicker.getCurrentDay());
                                        tvValueXs4.setText(currentYear + "-" + curMonth + "-" + curDay);
                                        bottomDialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setDimAmount(0.6f)
                        .setHeight(DisplayUtil.dip2px(AddDqyyActivity.this.activity, 275))
                        .show();
            }
        });
        rlPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most 3 pictures per entry. The count is taken from picUrls, which holds both
                // loaded and newly uploaded pictures.
                if (picUrls.size() >= 3) {
                    ToastUtils.show(activity, "最多3张图片", Toast.LENGTH_SHORT);
                } else {
                    // The sheet offers gallery or camera. Both dismiss it before handing control
                    // to TakePhoto.
                    final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                    bottomDialog.setLayoutRes(R.layout.dialog_photo1)
                            .setViewListener(new BottomDialog.ViewListener() {
                                @Override
                                public void bindView(View v) {
                                    TextView tvxc = (TextView) v.findViewById(R.id.tvxc);
                                    TextView tvps = (TextView) v.findViewById(R.id.tvps);
                                    tvxc.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bottomDialog.dismiss();
                                            //从相册选择图片
                                            getTakePhoto().onPickFromGallery();
                                        }
                                    });
                                    tvps.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            bottomDialog.dismiss();
                                            //拍照
                                            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + UUID.randomUUID().toString() + ".jpg");
                                            Uri imageUri = Uri.fromFile(file);
                                            // The captured or picked image comes back through
                                            // onActivityResult, which forwards it to TakePhoto;
                                            // the upload then continues in takeSuccess.
                                            getTakePhoto().onPickFromCapture(imageUri);
                                        }
                                    });
                                    TextView cancel_action = (TextView) v.findViewById(R.id.cancel_action);
                                    cancel_action.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //取消
                                            bottomDialog.dismiss();
                                        }
                                    });
                                }
                            })
                            .setDimAmount(0.6f)
                            .setHeight(DisplayUtil.dip2px(AddDqyyActivity.this.activity, 245))
                            .show();
                }
            }
        });
        // Null when adding a new entry. A non-null value puts the screen in edit mode, where this
        // same object is changed and returned.
        visitingRecordMedication = (JzjlAddBean.VisitingRecordMedication) getIntent().getSerializableExtra("bean");
        // The adapter shares the picUrls list, so changes to picUrls need notifyDataSetChanged to
        // show in the grid.
        reportAdapter = new AddTjbgAdapter(this, picUrls);
        gv.setAdapter(reportAdapter);

        //赋值
        if (visitingRecordMedication != null) {
            //药品
            tvValueXs.setText(visitingRecordMedication.drugName);
            //服药频次
            tvValueXs1.setText(visitingRecordMedication.drugNumber);
            //单次剂量
            tvValueXs2.setText(visitingRecordMedication.drugDose);
            //疗程
            treatment = visitingRecordMedication.treatment;
            //总疗程数
            treatmentTotal = visitingRecordMedication.treatmentTotal;
            // Uses the same label format as the course result in onActivityResult.
            tvValueXs3.setText("疗程周期: " + treatment + "  总疗程数: " + treatmentTotal);
            //用药时间，只显示日期部分
            if (!TextUtils.isEmpty(visitingRecordMedication.medicineTime))
                tvValueXs4.setText(visitingRecordMedication.medicineTime.substring(0, 10));
            //图片
            if (visitingRecordMedication.pics != null) {
                // picUrls receives the picture URLs in the same order as pics. onDelete depends on
                // that equal indexing to remove the matching bean.
                for (int i = 0; i < visitingRecordMedication.pics.size(); i++) {
                    picUrls.add(visitingRecordMedication.pics.get(i).picAddress);
                }
            }
            // Refreshes the grid once, after all loaded URLs are in picUrls.
            reportAdapter.notifyDataSetChanged();
        }

        // Registered after loading, so the grid can delete both loaded pictures and pictures
        // uploaded on this screen.
        reportAdapter.setOnDeleteListener(new AddTjbgAdapter.OnDelete() {
            @Override
            public void onDelete(final int position) {
                // The same position is removed from picUrls and from pics, which keeps the two
                // lists aligned.
                picUrls.remove(position);
                // Only in edit mode is there a pics list to keep in step. A new entry keeps its
                // pictures only in picUrls.
                if (visitingRecordMedication != null && visitingRecordMedication.pics != null) {
                    JzjlAddBean.VisitingRecordMedication.PicsBean picsBean = visitingRecordMedication.pics.get(position);
                    // A picture with an id is also deleted on the server through PhotoApi;
                    // pictures without an id are only dropped locally. The callback ignores the
                    // reply, and the local removal does not wait for it.
                    if (!TextUtils.isEmpty(picsBean.id)) {
                        PhotoApi.deleteYyjl(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                            }
                        }, picsBean.picAddress, picsBean.id);
                    }
                    visitingRecordMedication.pics.remove(position);
                }
                // The adapter reads picUrls directly, so this refresh is what makes the removal
                // visible.
                reportAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the result entry from the screen. A row whose text contains "请" counts as unfilled,
     * as does an empty course or total; in that case only a toast is shown and this method sets no
     * result. Otherwise the entry is returned under the "bean" extra with result code 110.
     */
    private void updateUserInfo() {
        if (tvValueXs.getText().toString().contains("请") || tvValueXs1.getText().toString().contains("请")
                || tvValueXs2.getText().toString().contains("请")
                || tvValueXs4.getText().toString().contains("请")
                || TextUtils.isEmpty(treatment) || TextUtils.isEmpty(treatmentTotal)) {
            ToastUitl.showToast(this, "存在必填项未填，未保存");
        } else {
            // When editing, pics is not rebuilt from picUrls. The upload and delete handlers
            // already keep it in step with picUrls.
            if (visitingRecordMedication != null) {
                visitingRecordMedication.drugName = tvValueXs.getText().toString();
                visitingRecordMedication.drugNumber = tvValueXs1.getText().toString();
                visitingRecordMedication.drugDose = tvValueXs2.getText().toString();
                visitingRecordMedication.treatment = treatment;
                visitingRecordMedication.treatmentTotal = treatmentTotal;
                // Appending " 00:00:00" to the date row gives the stored time. Loading an entry
                // reverses this by showing only the first 10 characters.
                visitingRecordMedication.medicineTime = tvValueXs4.getText().toString() + " 00:00:00";
                Intent data = new Intent();
                data.putExtra("bean", visitingRecordMedication);
                setResult(110, data);
            } else {
                // For a new entry, pics is built here from picUrls: one bean per URL, in the same
                // order, with picAddress set and no id.
                JzjlAddBean.VisitingRecordMedication recordMedication = new JzjlAddBean.VisitingRecordMedication();
                recordMedication.drugName = tvValueXs.getText().toString();
                recordMedication.drugNumber = tvValueXs1.getText().toString();
                recordMedication.drugDose = tvValueXs2.getText().toString();
                recordMedication.treatment = treatment;
                recordMedication.treatmentTotal = treatmentTotal;
                recordMedication.medicineTime = tvValueXs4.getText().toString() + " 00:00:00";
                recordMedication.pics = new ArrayList<>();
                for (int i = 0; i < picUrls.size(); i++) {
                    JzjlAddBean.VisitingRecordMedication.PicsBean picsBean = new JzjlAddBean.VisitingRecordMedication.PicsBean();
                    picsBean.picAddress = picUrls.get(i);
                    recordMedication.pics.add(picsBean);
                }
                Intent data = new Intent();
                data.putExtra("bean", recordMedication);
                setResult(110, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Runs before super, which finishes the activity, so the result set here is the one
        // delivered.
        updateUserInfo();
        super.onBackPressed();
    }

    @Override
    protected boolean isShowTitleBar() {
        // Asks for the title bar that onCreate configures through setTitleBar and mCustomTitlebar.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is offered to TakePhoto first, so gallery and camera returns are handled
        // there. Request codes 1 to 3 below belong to this screen's own pickers.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        // A null Intent, for example when the picker screen is closed without returning data,
        // leaves the row unchanged.
        if (requestCode == 1 && data != null) {
            //药品
            String value = data.getStringExtra("value");
            tvValueXs.setText(value);
        }

        if (requestCode == 2 && data != null) {
            //单次剂量
            String value = data.getStringExtra("value");
            tvValueXs2.setText(value);
        }

        if (requestCode == 3 && data != null) {
            //疗程
            treatment = data.getStringExtra("value");
            treatmentTotal = data.getStringExtra("value1");
            tvValueXs3.setText("疗程周期: " + treatment + "  总疗程数: " + treatmentTotal);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores TakePhoto's state in the same bundle as the activity's own state.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Maps the grant results to a permission type, then passes the stored invokeParam on so
        // the pending pick can continue or stop.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // WAIT means a permission request is pending. The call is stored so
        // onRequestPermissionsResult can finish it later.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // Binds TakePhotoImpl through TakePhotoInvocationHandler with this activity as
            // listener, so TakePhoto calls go through invoke for the permission check.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
        // 500 * 1024 = 512,000 bytes is the compression size limit.
        int size = 500 * 1024;
        CompressConfig config = new CompressConfig
                .Builder()
                .setMaxSize(size)
                .create();
        CompressImageImpl.of(this, config, result.getImages(), new CompressImage.CompressListener() {
            @Override
            public void onCompressSuccess(ArrayList<TImage> images) {
                Log.i("debug", "//图片压缩成功");
                // Only the first compressed image is uploaded, and its compressed file is the one
                // sent.
                if (images.size() > 0) {
                    String imgSrc = images.get(0).getOriginalPath();
                    BitmapFactory.decodeFile(imgSrc);
                    // Logs the original and compressed file sizes in bytes.
                    Log.i("debug", new File(images.get(0).getOriginalPath()).length() + "//图片压缩成功" + new File(images.get(0).getCompressPath()).length());
                    // Shown just before the upload starts. onSuccess and onError both dismiss it.
                    kProgressHUD.show();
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
                            if (photoResultBean != null) {
                                // resultCode is compared as the string "200". Any other code, a
                                // missing resultData or an empty url adds nothing and shows no
                                // message.
                                if ("200".equals(photoResultBean.resultCode)) {
                                    if (photoResultBean.resultData != null) {
                                        if (!TextUtils.isEmpty(photoResultBean.resultData.url)) {
                                            // Appending here increases the count that the
                                            // three-picture limit in the photo row checks.
                                            picUrls.add(photoResultBean.resultData.url);
                                            JzjlAddBean.VisitingRecordMedication.PicsBean picsBean = new JzjlAddBean.VisitingRecordMedication.PicsBean();
                                            picsBean.picAddress = photoResultBean.resultData.url;
                                            // Appended to pics only when editing, in step with the
                                            // picUrls.add above; an entry loaded without pics gets
                                            // its list here. For a new entry, pics is built from
                                            // picUrls on save.
                                            if (visitingRecordMedication != null) {
                                                if (visitingRecordMedication.pics == null) {
                                                    visitingRecordMedication.pics = new ArrayList<>();
                                                }
                                                visitingRecordMedication.pics.add(picsBean);
                                            }
                                            // Without this refresh the new URL would sit in
                                            // picUrls but not appear in the grid.
                                            reportAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // On failure the picture is not added; the only cleanup is dismissing
                            // the spinner.
                            super.onError(call, response, e);
                            kProgressHUD.dismiss();
                        }
                    }, new File(images.get(0).getCompressPath()));
                }
            }

            @Override
            public void onCompressFailed(ArrayList<TImage> images, String msg) {
                // Compression failure is only logged. The spinner has not been shown yet at this
                // point, so there is nothing to dismiss.
                Log.i("debug", "//图片压缩失败");
            }
        }).compress();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Failed and cancelled picks are only logged, and the grid and both picture lists stay
        // unchanged.
        Log.i("debug", "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        Log.i("debug", getResources().getString(R.string.msg_operation_canceled));
    }

    /**
     * Grid adapter over picUrls, created in onCreate before any entry data is loaded.
     */
    AddTjbgAdapter reportAdapter;
    /**
     * URLs of every picture shown in the grid, whether loaded or uploaded. Its size enforces the
     * three-picture limit, and in edit mode its indexes match visitingRecordMedication.pics.
     */
    List<String> picUrls = new ArrayList<>();
    /**
     * The entry being edited, or null for a new one. It is updated in place and returned as the
     * "bean" extra.
     */
    JzjlAddBean.VisitingRecordMedication visitingRecordMedication;
}
