/*
 * Lets the user create or edit one visit record and hands it back to the calling screen as a
 * result. Each row opens an editor: a date wheel or a department wheel in a bottom dialog, a
 * text-entry screen for the institution, description and diagnosis, a medication screen, or a
 * photo-source dialog whose pick is compressed and uploaded through TakePhoto. The handlers share
 * picUrls, jzjlAddBean.pics, beans and id, and onCreate must read the intent's "bean" extra before
 * it builds the grid adapter on picUrls. Leaving by the title-bar arrow or the back key calls
 * updateUserInfo, which packs the row texts into a JzjlAddBean under result code 110.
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

public class AddJzjlActivity extends BaseBusinessActivity implements TakePhoto.TakeResultListener, InvokeListener {

    /**
     * Clickable rows, one per field. The suffix gives the field: none is the date, 1 the
     * institution, 2 the department, 3 the description, 4 the diagnosis and 5 the medications.
     */
    private RelativeLayout rlXs, rlXs1, rlXs2, rlXs3, rlXs4, rlXs5;
    /**
     * Value views for the same rows. Their text is the record's data, and updateUserInfo reads it
     * back when the screen closes.
     */
    private TextView tvValueXs, tvValueXs1, tvValueXs2, tvValueXs3, tvValueXs4, tvValueXs5;
    private TextView tvXs, tvXs1, tvXs2, tvXs3, tvXs4, tvXs5;
    private TextView tvright, tvright1, tvright2, tvright3, tvright4, tvright5;


    /**
     * Shows picUrls through reportAdapter; reportAdapter's delete callback removes entries from
     * it.
     */
    private GridViewForScrollView gv;

    private RelativeLayout rlphoto;
    /**
     * Created on first use by getTakePhoto; every photo call goes through that getter.
     */
    private TakePhoto takePhoto;
    /**
     * Kept only while a TakePhoto permission check is waiting, so onRequestPermissionsResult can
     * carry on with the same call.
     */
    private InvokeParam invokeParam;
    /**
     * Spinner that blocks input while one image uploads. It is shown just before upLoad starts and
     * dismissed by both the success and error callbacks.
     */
    private KProgressHUD kProgressHUD;

    /**
     * Non-null only in edit mode, when the caller passed a "bean" extra. A null value means a new
     * record, and updateUserInfo builds a fresh bean.
     */
    JzjlAddBean jzjlAddBean;
    /**
     * Medications of the record. Null until an edited record supplies them or the medication
     * screen returns under request code 4.
     */
    List<JzjlAddBean.VisitingRecordMedication> beans;
    AddTjbgAdapter reportAdapter;
    /**
     * Uploaded or loaded image addresses, one per grid cell, in display order.
     */
    List<String> picUrls = new ArrayList<>();

    /**
     * Server id of the record being edited, passed on to the medication screen. It stays null for
     * a new record.
     */
    String id = null;

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void setStatusBar() {
        // An alpha of 0 makes the status bar fully transparent; onCreate later sets it to the
        // primary colour.
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window pans instead of resizing when the keyboard opens, so the layout keeps its
        // size.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_jzjl);
        // The arrow saves and then finishes. If a required row is empty, updateUserInfo only shows
        // a toast, so the screen still closes but sets no result.
        setTitleBar("就诊记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserInfo();
                activity.finish();
            }
        });

        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));
        mCustomTitlebar.setTitleBarDefaultStyle();
        // The spinner cannot be cancelled and does not dim the screen. It stays up until the
        // upload callback dismisses it.
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在处理图片")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0f);

        rlXs = findViewById(R.id.rlXs);
        tvXs = findViewById(R.id.tvXs);
        tvright = findViewById(R.id.tvright);
        tvValueXs = findViewById(R.id.tvValueXs);
        rlXs1 = findViewById(R.id.rlXs1);
        tvXs1 = findViewById(R.id.tvXs1);
        tvright1 = findViewById(R.id.tvright1);
        tvValueXs1 = findViewById(R.id.tvValueXs1);

        rlXs2 = findViewById(R.id.rlXs2);
        tvXs2 = findViewById(R.id.tvXs2);
        tvright2 = findViewById(R.id.tvright2);
        tvValueXs2 = findViewById(R.id.tvValueXs2);
        rlXs3 = findViewById(R.id.rlXs3);
        tvXs3 = findViewById(R.id.tvXs3);
        tvright3 = findViewById(R.id.tvright3);
        tvValueXs3 = findViewById(R.id.tvValueXs3);
        rlXs4 = findViewById(R.id.rlXs4);
        tvXs4 = findViewById(R.id.tvXs4);
        tvright4 = findViewById(R.id.tvright4);
        tvValueXs4 = findViewById(R.id.tvValueXs4);

        rlXs5 = findViewById(R.id.rlXs5);
        tvXs5 = findViewById(R.id.tvXs5);
        tvright5 = findViewById(R.id.tvright5);
        tvValueXs5 = findViewById(R.id.tvValueXs5);
        gv = (GridViewForScrollView) findViewById(R.id.gv);

        rlphoto = findViewById(R.id.rlphoto);

        // The date row opens a wheel date picker in a bottom dialog and writes the chosen date
        // back to tvValueXs.
        rlXs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_sex1011)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                final WheelDatePickerV1 wheelPicker = (WheelDatePickerV1) v.findViewById(R.id.wheel_date_picker);
                                wheelPicker.setAtmospheric(true); // 设置对选中状态下器选项的内外边缘进行对比度的深色处理
                                wheelPicker.setCurved(true);  // 设置选项是否以弯曲方式显示，也就是高仿iOS选择器效果
                                // The selectable years are 2000 to the current year, and the picker
                                // opens on the current year.
                                wheelPicker.setYearStart(2000); // 第一个年份
                                wheelPicker.setYearEnd(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)); // 最后一个年份
                                wheelPicker.setSelectedYear(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)); // 当前选中年份
                                wheelPicker.setSelectedItemTextColor(Color.parseColor("#0E77E4"));  // 设置选中项的文字颜色
                                wheelPicker.setItemTextColor(Color.parseColor("#686868"));  // 设置选项的文字颜色
                                final TextView tvValue = v.findViewById(R.id.tvValue);
                                TextView cancel_action = v.findViewById(R.id.cancel_action);
                                cancel_action.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                TextView confirm = v.findViewById(R.id.cancel_action1);
                                confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Month and day are zero-padded to two digits. For
                                        // example, year 2023, month 3 and day 7 give "2023-03-07"
                                        // in the row and "2023年03月07日" in the dialog.
                                        // updateUserInfo later appends " 00:00:00" to the dashed
                                        // form.
                                        int year = wheelPicker.getCurrentYear();
                                        String month = "", day = "";
                                        if (wheelPicker.getCurrentMonth() < 10) {
                                            month = 0 + "" + wheelPicker.getCurrentMonth();
                                        } else {
                                            month = wheelPicker.getCurrentMonth() + "";
                                        }
                                        if (wheelPicker.getCurrentDay() < 10) {
                                            day = 0 + "" + wheelPicker.getCurrentDay();
                                        } else {
                                            day = wheelPicker.getCurrentDay() + "";
                                        }
                                        tvValueXs.setText(year + "-" + month + "-" + day);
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
        // Request code 1. onActivityResult puts the "value" extra that comes back into the
        // institution row.
        rlXs1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddJzjlActivity.this, SRActivity.class);
                intent.putExtra("title", "就诊机构");
                intent.putExtra("hint", "请输入就诊的机构或诊所");
                startActivityForResult(intent, 1);
            }
        });

        // The department row offers a fixed three-entry wheel and writes the chosen name into
        // tvValueXs2.
        rlXs2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_shxg44)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                final WheelPicker wheelPicker = (WheelPicker) v.findViewById(R.id.wheel_time_picker_hour);
                                final TextView tvUnit = (TextView) v.findViewById(R.id.tvUnit);
                                // The unit label is cleared because a department has no unit.
                                tvUnit.setText("");
                                List<String> stringData = new ArrayList<>();
                                final String[] departments = new String[]{"内科", "外科", "其他"};
                                for (int i = 0; i < departments.length; i++) {
                                    stringData.add(departments[i]);
                                }
                                wheelPicker.setData(stringData);
                                // Position 1 preselects "外科", the second entry of departments.
                                wheelPicker.setSelectedItemPosition(1);
                                TextView cancel_action = v.findViewById(R.id.cancel_action);
                                final TextView tvValue = v.findViewById(R.id.tvValue);
                                TextView tvtip = v.findViewById(R.id.tvtip);
                                cancel_action.setOnClickListener(new View.OnClickListener() {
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
                                        // The text comes from departments by the wheel's position,
                                        // so the wheel data and departments must stay in the same
                                        // order.
                                        tvValueXs2.setText("" + departments[wheelPicker.getCurrentItemPosition()]);
                                    }
                                });
                            }
                        })
                        .setDimAmount(0.6f)
                        .setHeight(DisplayUtil.dip2px(activity, 275))
                        .show();
            }
        });
        // Request code 2 carries the description back into tvValueXs3.
        rlXs3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddJzjlActivity.this, SRActivity.class);
                intent.putExtra("title", "病情描述");
                intent.putExtra("hint", "请输入您详细的不适情况");
                startActivityForResult(intent, 2);
            }
        });
        // Request code 3 carries the diagnosis back into tvValueXs4.
        rlXs4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddJzjlActivity.this, SRActivity.class);
                intent.putExtra("title", "诊断结果");
                intent.putExtra("hint", "请输入诊断医生给出的诊断结果");
                startActivityForResult(intent, 3);
            }
        });
        // The current list and record id are forwarded only when they hold something. The list
        // that comes back under request code 4 replaces beans.
        rlXs5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddJzjlActivity.this, DangQianYongYaoActivity.class);
                if (beans != null && beans.size() > 0) {
                    intent.putExtra("beans", (Serializable) beans);
                }
                if (!TextUtils.isEmpty(id)) {
                    intent.putExtra("id", id);
                }
                startActivityForResult(intent, 4);
            }
        });
        rlphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked only when the source dialog opens. Each successful upload
                // adds one URL, so picUrls reaches 10 at most through this path.
                if (picUrls.size() >= 10) {
                    ToastUtils.show(activity, "最多10张图片", Toast.LENGTH_SHORT);
                    return;
                }
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_photo1)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                TextView tvxc = (TextView) v.findViewById(R.id.tvxc);
                                TextView tvps = (TextView) v.findViewById(R.id.tvps);
                                // Picks an existing image; the result comes back through
                                // takeSuccess.
                                tvxc.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                        getTakePhoto().onPickFromGallery();
                                    }
                                });
                                tvps.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The capture is written to a new random-named .jpg at the
                                        // external storage root, so no earlier capture is
                                        // overwritten.
                                        bottomDialog.dismiss();
                                        Uri uri = Uri.fromFile(new File(Environment.
                                                getExternalStorageDirectory().getAbsolutePath() + "/" + UUID.randomUUID().toString() + ".jpg"));
                                        getTakePhoto().onPickFromCapture(uri);
                                    }
                                });

                                TextView cancel_action = v.findViewById(R.id.cancel_action);
                                cancel_action.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setDimAmount(0.6f)
                        .setHeight(DisplayUtil.dip2px(activity, 245))
                        .show();
            }
        });
        // Edit mode: the bean from the caller fills the rows, and its ids, pictures and
        // medications seed the shared state.
        jzjlAddBean = (JzjlAddBean) getIntent().getSerializableExtra("bean");
        if (jzjlAddBean != null) {
            // This requires visitingTime to be at least 10 characters long, or substring throws.
            tvValueXs.setText(jzjlAddBean.visitingTime.substring(0, 10));
            tvValueXs1.setText(jzjlAddBean.visitingInstitution);
            tvValueXs2.setText(jzjlAddBean.department);
            tvValueXs3.setText(jzjlAddBean.illnessDescription);
            tvValueXs4.setText(jzjlAddBean.diagnosticResult);
            id = jzjlAddBean.id;
            // Addresses are copied in the order of pics, which keeps picUrls index-aligned with
            // jzjlAddBean.pics.
            if (jzjlAddBean.pics != null && jzjlAddBean.pics.size() > 0) {
                for (int i = 0; i < jzjlAddBean.pics.size(); i++) {
                    picUrls.add(jzjlAddBean.pics.get(i).picAddress);
                }
            }
            if (jzjlAddBean.visitingRecordMedications != null) {
                beans = jzjlAddBean.visitingRecordMedications;
            }
        }
        // The adapter is built on picUrls, so callers change that list and then call
        // notifyDataSetChanged instead of handing it new data.
        reportAdapter = new AddTjbgAdapter(AddJzjlActivity.this, picUrls);

        reportAdapter.setOnDeleteListener(new AddTjbgAdapter.OnDelete() {
            @Override
            public void onDelete(int pos) {
                // picUrls and jzjlAddBean.pics are indexed together. In edit mode picUrls is filled
                // from pics in the same order, and each upload appends to both lists, so the same
                // pos addresses the same image in each.
                picUrls.remove(pos);
                // For a new record only picUrls shrinks. A picture with a server id is also
                // deleted remotely, and the reply is ignored. A picture uploaded on this screen
                // has no id, so it is only dropped from the local lists.
                if (jzjlAddBean != null && jzjlAddBean.pics != null) {
                    JzjlAddBean.VisitingRecordMedication.PicsBean picsBean = jzjlAddBean.pics.get(pos);
                    if (!TextUtils.isEmpty(picsBean.id)) {
                        PhotoApi.deleteJzjl(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                            }
                        }, picsBean.picAddress, picsBean.id);
                    }
                    jzjlAddBean.pics.remove(pos);
                }
                reportAdapter.notifyDataSetChanged();
            }
        });
        // The grid is bound only after picUrls has been seeded from the edited record.
        gv.setAdapter(reportAdapter);
    }

    /**
     * Checks the required rows and, if they pass, sets the bean as the activity result. It does
     * not finish the activity; both callers do that right after it returns.
     */
    private void updateUserInfo() {
        // The date, institution and department rows are required. A row counts as unfilled while
        // its text contains 请. For example, a row still reading a 请输入… prompt stops the save with
        // a toast.
        if (tvValueXs.getText().toString().contains("请") || tvValueXs1.getText().toString().contains("请") || tvValueXs2.getText().toString().contains("请")) {
            ToastUitl.showToast(AddJzjlActivity.this, "存在必填项未填，未保存");
            return;
        }
        Intent intent = new Intent();
        // New record: the picture list is built from picUrls here. In edit mode jzjlAddBean.pics
        // has already been kept in step by the upload and delete handlers, so it is not rebuilt.
        if (jzjlAddBean == null) {
            // pics stays null rather than empty when no picture was added.
            List<JzjlAddBean.VisitingRecordMedication.PicsBean> picsBeans = null;
            if (picUrls.size() > 0) {
                picsBeans = new ArrayList<>();
                for (int i = 0; i < picUrls.size(); i++) {
                    JzjlAddBean.VisitingRecordMedication.PicsBean picsBean = new JzjlAddBean.VisitingRecordMedication.PicsBean();
                    picsBean.picAddress = picUrls.get(i);
                    picsBeans.add(picsBean);
                }
            }
            JzjlAddBean jzjlAddBean = new JzjlAddBean();
            // A date of "2023-03-07" is stored as "2023-03-07 00:00:00". Edit mode's substring(0,
            // 10) takes back exactly the date part.
            jzjlAddBean.visitingTime = tvValueXs.getText().toString() + " 00:00:00";
            jzjlAddBean.visitingInstitution = tvValueXs1.getText().toString();
            jzjlAddBean.department = tvValueXs2.getText().toString();
            // Description and diagnosis are optional: a row still holding prompt text is saved as
            // null, not as that text.
            jzjlAddBean.illnessDescription = tvValueXs3.getText().toString().contains("请") ? null : tvValueXs3.getText().toString();
            jzjlAddBean.diagnosticResult = tvValueXs4.getText().toString().contains("请") ? null : tvValueXs4.getText().toString();
            jzjlAddBean.visitingRecordMedications = beans;
            jzjlAddBean.pics = picsBeans;
            intent.putExtra("bean", jzjlAddBean);
            // Both branches use result code 110 and the "bean" extra, so the caller handles new
            // and edited records in the same way.
            setResult(110, intent);
        } else {
            // Edit mode writes the row values into the bean that was passed in. It keeps that
            // bean's id and its pics list, which the upload and delete handlers have already kept
            // up to date.
            jzjlAddBean.visitingTime = tvValueXs.getText().toString() + " 00:00:00";
            jzjlAddBean.visitingInstitution = tvValueXs1.getText().toString();
            jzjlAddBean.department = tvValueXs2.getText().toString();
            jzjlAddBean.illnessDescription = tvValueXs3.getText().toString().contains("请") ? null : tvValueXs3.getText().toString();
            jzjlAddBean.diagnosticResult = tvValueXs4.getText().toString().contains("请") ? null : tvValueXs4.getText().toString();
            jzjlAddBean.visitingRecordMedications = beans;
            intent.putExtra("bean", jzjlAddBean);
            setResult(110, intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto sees every result first, so gallery and camera results reach takeSuccess; then
        // request codes 1 to 4 are handled.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. Any returned intent under a known request code is applied,
        // and a null intent leaves the row unchanged.
        if (requestCode == 1 && data != null)
        {
            String value = data.getStringExtra("value");
            tvValueXs1.setText(value);
        }
        if (requestCode == 2 && data != null)
        {
            String value = data.getStringExtra("value");
            tvValueXs3.setText(value);
        }
        if (requestCode == 3 && data != null)
        {
            String value = data.getStringExtra("value");
            tvValueXs4.setText(value);
        }
        if (requestCode == 4 && data != null)
        {
            // If the returned intent has no "beans" extra, beans becomes null, and updateUserInfo
            // then saves no medication list.
            beans = (List<JzjlAddBean.VisitingRecordMedication>)data.getSerializableExtra("beans");
        }
    }
    @Override
    public void onBackPressed() {
        // The save attempt comes before super.onBackPressed, so the result is already set when the
        // activity finishes.
        updateUserInfo();
        super.onBackPressed();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Passes the bundle to TakePhoto so it can record its own state with the activity's.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The library turns the raw grant arrays into a permission type. handlePermissionsResult
        // then continues or abandons the call held in invokeParam, which invoke stored while the
        // check was waiting.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    /**
     * Lazily wraps a TakePhotoImpl in TakePhotoInvocationHandler. Calls made through the returned
     * proxy therefore pass through invoke for permission checks.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
        // Compresses the picked images to at most 500 * 1024 = 512000 bytes each. Only the first
        // compressed image is uploaded, once per pick.
        CompressImageImpl.of(this, new CompressConfig.Builder().setMaxSize(500 * 1024).create(), result.getImages(), new CompressImage.CompressListener() {
            @Override
            public void onCompressSuccess(ArrayList<TImage> images) {
                Log.i("debug", "//图片压缩成功");
                if (images.size() > 0) {
                    BitmapFactory.decodeFile(images.get(0).getOriginalPath());
                    // Logs the original and compressed file sizes in bytes so the compression can
                    // be compared.
                    Log.i("debug", new File(images.get(0).getOriginalPath()).length() + "//图片压缩成功" + new File(images.get(0).getCompressPath()).length());
                    // Shown before the request starts, so both the success and error callbacks
                    // must dismiss it.
                    kProgressHUD.show();
                    LoginApi.upImage(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.d(s);
                            Gson gson = new Gson();
                            // A body that is not the server's JSON (an error page, say) counts as
                            // no reply, so the HUD below is still dismissed.
                            PhotoResultBean photoResultBean = null;
                            try {
                                photoResultBean = gson.fromJson(s, PhotoResultBean.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            kProgressHUD.dismiss();
                            // Only a string resultCode of "200" with a non-empty url adds a
                            // picture. Any other reply leaves the lists unchanged and shows no
                            // message.
                            if (photoResultBean != null && "200".equals(photoResultBean.resultCode)) {
                                if (photoResultBean.resultData != null && !TextUtils.isEmpty(photoResultBean.resultData.url)) {
                                    // The URL is appended to picUrls and, in edit mode, to pics,
                                    // so a later delete at the same grid position removes the
                                    // matching entries.
                                    picUrls.add(photoResultBean.resultData.url);
                                    reportAdapter.notifyDataSetChanged();
                                    JzjlAddBean.VisitingRecordMedication.PicsBean picsBean = new JzjlAddBean.VisitingRecordMedication.PicsBean();
                                    picsBean.picAddress = photoResultBean.resultData.url;
                                    // A new record only updates picUrls; updateUserInfo then builds
                                    // pics from picUrls on save. An edited record loaded without
                                    // pics gets its list here.
                                    if (jzjlAddBean!=null)
                                    {
                                        if (jzjlAddBean.pics==null)
                                        {
                                            jzjlAddBean.pics = new ArrayList<>();
                                        }
                                        jzjlAddBean.pics.add(picsBean);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // On a network or HTTP failure nothing is added; the spinner is only
                            // dismissed.
                            super.onError(call, response, e);
                            kProgressHUD.dismiss();
                        }
                    }, new File(images.get(0).getCompressPath()));
                }
            }

            @Override
            public void onCompressFailed(ArrayList<TImage> images, String msg) {
                Log.i("debug", "//图片压缩失败");
            }
        }).compress();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // A failed pick or capture is only logged, and the lists stay unchanged.
        Log.i("debug", "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        // A cancelled pick is only logged with the localized message.
        Log.i("debug", getResources().getString(R.string.msg_operation_canceled));
    }
}
