/*
 * Health-record home screen. It shows the user's avatar, masked nickname and masked phone from
 * static User fields, and opens UpdateInfoActivity and the record screens BaseInfoActivity,
 * YljlActivity, ShxgActivity, TjjlActivity and JJKActivity. Tapping the avatar opens a bottom
 * sheet for gallery or camera, each cropped into a new file; TakePhoto runs the pick and reports
 * back through takeSuccess, takeFail or takeCancel. TakePhotoInvocationHandler wraps the TakePhoto
 * instance so each call first passes through invoke for a permission check, and a pending check
 * resumes from onRequestPermissionsResult. On success the image is shown, uploaded, and the
 * returned icon address is stored in User.icon and ACache.
 */
package com.norvorix.ecg.record;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.LoginApi;
import com.norvorix.ecg.report.model.User;
import com.norvorix.ecg.user.UpdateInfoActivity;
import com.blankj.utilcode.util.LogUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ACache;
import com.calnovo.baselibrary.util.DisplayUtil;

import java.io.File;
import java.util.ArrayList;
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

public class JiankangdanganMainActivity extends BaseBusinessActivity implements TakePhoto.TakeResultListener, InvokeListener {
    private SimpleDraweeView photo;
    private TextView tvName;
    private TextView tvPhone;
    private TextView jbxx;
    private TextView yljl;
    private TextView shxg;
    private TextView tjjl;
    private TextView jjxx;
    private TextView tvgeren;
    /**
     * Created lazily by getTakePhoto; read it through that method, because the field is null until
     * the first call.
     */
    private TakePhoto takePhoto;
    /**
     * Set only when a permission check returns WAIT, and handed back to PermissionManager once the
     * user answers the permission request.
     */
    private InvokeParam invokeParam;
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
    protected void onSaveInstanceState(Bundle outState) {
        // Lets TakePhoto save its in-progress pick or crop state, which getTakePhoto().onCreate
        // restores after the activity is recreated.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery, camera and crop results come back here; forwarding them is what lets TakePhoto
        // finish and call takeSuccess, takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Gives TakePhoto the saved state written in onSaveInstanceState, so a pick interrupted by
        // recreation can still complete in onActivityResult.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.setContentView(R.layout.activity_user_jkda);
        this.setTitleBar("健康档案", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));

        this.mCustomTitlebar.setTitleBarDefaultStyle();
        tvgeren = (TextView) findViewById(R.id.tvgeren);
        rlphoto = (RelativeLayout) findViewById(R.id.rlphoto);
        // The avatar, name and phone on this screen are read from User only in onCreate, so edits
        // made in UpdateInfoActivity show here only once the activity is created again.
        rlphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JiankangdanganMainActivity.this, UpdateInfoActivity.class);
                startActivity(intent);
            }
        });

        photo = (SimpleDraweeView) this.findViewById(R.id.photo);
        tvName = (TextView) findViewById(R.id.tvName);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        jbxx = (TextView) findViewById(R.id.jbxx);
        yljl = (TextView) findViewById(R.id.yljl);
        shxg = (TextView) findViewById(R.id.shxg);
        tjjl = (TextView) findViewById(R.id.tjjl);
        jjxx = (TextView) findViewById(R.id.jjxx);

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom sheet uses dialog_photo with three actions: gallery, camera and
                // cancel. Each one dismisses the sheet before doing anything else.
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_photo)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                TextView xc = (TextView) v.findViewById(R.id.tvxc);
                                TextView ps = (TextView) v.findViewById(R.id.tvps);
                                xc.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                        TakePhoto takePhoto = getTakePhoto();
                                        CropOptions cropOptions = new CropOptions.Builder().setWithOwnCrop(true).create();
                                        // Every pick targets a new file in the external storage
                                        // root, named by a random UUID plus ".jpg".
                                        // setWithOwnCrop(true) asks TakePhoto to use its own crop
                                        // screen.
                                        takePhoto.onPickFromGalleryWithCrop(Uri.fromFile(new File(Environment
                                                        .getExternalStorageDirectory().getAbsolutePath() + "/"
                                                        + UUID.randomUUID().toString() + ".jpg")),
                                                cropOptions);
                                    }
                                });
                                ps.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                        TakePhoto takePhoto = getTakePhoto();
                                        CropOptions cropOptions = new CropOptions.Builder().setWithOwnCrop(true).create();
                                        // Same as the gallery branch, but the source image comes
                                        // from the camera.
                                        takePhoto.onPickFromCaptureWithCrop(Uri.fromFile(new File(Environment
                                                        .getExternalStorageDirectory().getAbsolutePath() + "/"
                                                        + UUID.randomUUID().toString() + ".jpg")),
                                                cropOptions);
                                    }
                                });
                                TextView cancel = (TextView) v.findViewById(R.id.cancel_action);
                                cancel.setOnClickListener(new View.OnClickListener() {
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

        jbxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JiankangdanganMainActivity.this, BaseInfoActivity.class);
                startActivity(intent);
            }
        });
        yljl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JiankangdanganMainActivity.this, YljlActivity.class);
                startActivity(intent);
            }
        });
        shxg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JiankangdanganMainActivity.this, ShxgActivity.class);
                startActivity(intent);
            }
        });
        tjjl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JiankangdanganMainActivity.this, TjjlActivity.class);
                startActivity(intent);
            }
        });
        jjxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JiankangdanganMainActivity.this, JJKActivity.class);
                startActivity(intent);
            }
        });

        if (!TextUtils.isEmpty(User.icon)) {
            LogUtils.d("icon", User.icon);
            photo.setImageURI(Uri.parse(User.icon));
            RoundingParams roundingParams2 = new RoundingParams();
            roundingParams2.setRoundAsCircle(true);
            roundingParams2.setCornersRadius((float) DisplayUtil.dip2px(activity, 30));
            photo.getHierarchy().setRoundingParams(roundingParams2);
        }

        // Same mask as on the emergency card: with 8 characters, "12345678" shows as "123****8"; 7
        // or fewer leaves the layout's text.
        if (!TextUtils.isEmpty(User.userPhone) && User.userPhone.length() > 7) {
            String phone = User.userPhone;
            phone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
            tvPhone.setText(phone);
        }

        // Keeps only the first character and appends two stars, so "Abc" shows "A**". A
        // one-character nickname leaves the layout's text unchanged.
        if (!TextUtils.isEmpty(User.nickname) && User.nickname.length() > 1) {
            String name = User.nickname;
            name = name.substring(0, 1) + "**";
            tvName.setText(name);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the grant results into a permission type, then passes it with the invokeParam
        // saved by invoke to handlePermissionsResult, with this activity as the result listener.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Called through the invocation handler before a TakePhoto method runs, to check the
        // permissions that method needs. WAIT means a request was started, so the parameter is
        // kept until onRequestPermissionsResult.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    /**
     * bind returns a TakePhoto proxy around TakePhotoImpl, so calls are routed through invoke. The
     * impl gets this activity both as its host and as the result listener.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
        // 上传用户头像
        ArrayList<TImage> images = result.getImages();
        for (int i = 0; i < images.size(); i++) {
            Log.i("debug", "takeFail:" + images.get(i).getOriginalPath());
        }
        // Only the first image is used. It is shown at once from the local file, before the upload
        // finishes, so the avatar changes even if the upload does not succeed.
        if (images.size() > 0) {
            BitmapFactory.decodeFile(images.get(0).getOriginalPath());
            photo.setImageURI(Uri.fromFile(new File(images.get(0).getOriginalPath())));
            RoundingParams roundingParams2 = new RoundingParams();
            roundingParams2.setRoundAsCircle(true);
            roundingParams2.setCornersRadius((float) DisplayUtil.dip2px(activity, 30));
            photo.getHierarchy().setRoundingParams(roundingParams2);
            // Uploads the first image file; only onSuccess is overridden here. User.icon and the
            // cache change only when the code is 200 and a non-empty icon comes back.
            LoginApi.upPhoto(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    LogUtils.d(s);
                    Gson gson = new Gson();
                    PhotoBean entity = gson.fromJson(s, PhotoBean.class);
                    if (entity != null) {
                        if (entity.resultCode == 200) {
                            if (!TextUtils.isEmpty(entity.resultData.icon)) {
                                // startsWith("http") accepts both http and https addresses as they
                                // are; any other value is treated as a relative path and prefixed
                                // with the fixed image host.
                                if (entity.resultData.icon.startsWith("http")) {
                                    User.icon = entity.resultData.icon;
                                } else {
                                    User.icon = "https://images.example/" + entity.resultData.icon;
                                }
                                // Writing the icon to ACache under "icon" keeps the new avatar
                                // address beyond the static User field.
                                ACache.get(activity).put("icon", User.icon);
                            }
                        }
                    }
                }
            }, new File(images.get(0).getOriginalPath()));
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Failures are only logged; the avatar, User.icon and the cache stay as they were.
        Log.i("debug", "takeFail:" + msg);
    }

    @Override
    public void takeCancel() {
        // A cancelled pick is only logged, with no change to the avatar or the stored icon.
        Log.i("debug", getResources().getString(R.string.msg_operation_canceled));
    }
}
