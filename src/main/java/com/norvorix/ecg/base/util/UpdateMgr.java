/*
 * Checks a server for a newer app version and offers to download and install it. update sends a
 * GET request, parses the JSON reply with Gson into UpdateIn and compares the reported version
 * with the installed one. If they differ, it shows a dialog listing the change notes. The upgrade
 * button's text acts as its state: a download shows progress, then "安装", then installApk. The
 * static installpath links the download callback to later clicks. installApk refuses any file
 * whose package name or signatures differ from the running app.
 */
package com.norvorix.ecg.base.util;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvorix.ecg.R;
import com.norvorix.ecg.report.model.update.UpdaeInfoUpdateContent;
import com.norvorix.ecg.report.model.update.UpdateIn;
import com.blankj.utilcode.util.AppUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.maning.updatelibrary.InstallUtils;
import com.zhl.cbdialog.CBDialogBuilder;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class UpdateMgr {
    /**
     * Set when a download completes and kept between dialogs, so a later "安装" tap can reinstall
     * without downloading again.
     */
    private static String installpath;
    private static String mCheckUrl = "https://203.0.113.10:8084/app/version";

    /**
     * isManual only decides whether the "already latest" toast appears; automatic checks return
     * silently when nothing is new.
     */
    public static void update(final Context context, final boolean isManual) {

        OkGo.get(mCheckUrl)     // 请求方式和请求url
                .tag(null)                       // 请求的 tag, 主要用于取消对应的请求
                .params("h_app_key", "YOUR_APP_KEY")
                .execute(new StringCallback() {

            @Override
            public void onSuccess(final String respData, Call call, Response response) {
                // Gson returns null for an empty body; a malformed body throws
                // JsonSyntaxException, which this method does not catch.
                UpdateIn mUpdateIn = new Gson().fromJson(respData, UpdateIn.class);
                if (null == mUpdateIn) {
                    return;
                }
                if (!mUpdateIn.resultCode.equals("200")) {
                    return;
                }
                if (null == mUpdateIn.resultData) {
                    return;
                }
                // Versions are compared by exact string equality, not numeric order, so any
                // different string leads on to the dialog.
                if(mUpdateIn.resultData.version.equals(AppUtils.getAppVersionName())) {
                    if(isManual) {
                        Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                List<UpdaeInfoUpdateContent> contents = mUpdateIn.resultData.contents;
                // Each content line is appended with a trailing newline; with no contents the
                // message stays empty.
                String msg = "";
                if (contents != null) {
                    for (int i = 0;i < contents.size();++i) {
                        msg += contents.get(i).appContent + "\n";
                    }
                }
                // When updCode is 1 the dialog cannot be cancelled and the later button is hidden,
                // leaving the upgrade button as the only action.
                Dialog alertDialog = new CBDialogBuilder(context, R.layout.dialog_update, 0.8f)
                        .setCancelable(mUpdateIn.resultData.updCode != 1)
                        .setDialoglocation(10)
                        .setTitle("发现软件版本" + mUpdateIn.resultData.version)
                        .setMessage(msg)
                        .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM).create();
                // The buttons are looked up after create(), so dialog_update must contain both
                // ids.
                TextView laterButton = alertDialog.findViewById(R.id.dialog_neg_btn);
                laterButton.setText("稍后再说");
                if (mUpdateIn.resultData.updCode == 1) {
                    laterButton.setVisibility(View.GONE);
                } else {
                    laterButton.setVisibility(View.VISIBLE);
                }
                final TextView upgradeButton = alertDialog.findViewById(R.id.dialog_posi_btn);
                upgradeButton.setText("立即升级");
                alertDialog.findViewById(R.id.dialog_posi_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View btn) {
                        // While downloading, the text is "正在下载N%", which matches neither branch,
                        // so extra taps do nothing until the download ends.
                        if ("安装".equals(upgradeButton.getText().toString()) && !TextUtils.isEmpty(installpath)) {
                            installApk(context, installpath, upgradeButton);
                        } else if ("立即升级".equals(upgradeButton.getText().toString())) {
                            upgradeButton.setText("正在下载0%");
                            Toast.makeText(context, "正在下载...", Toast.LENGTH_SHORT).show();
                            new InstallUtils(context, mUpdateIn.resultData.url, "aiarmour", new InstallUtils.DownloadCallBack() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onComplete(String path) {
                                    // The path is stored before installing, so after a failed
                                    // install attempt a tap on "安装" retries with the same file.
                                    installpath = path;
                                    upgradeButton.setText("安装");
                                    installApk(context, installpath, upgradeButton);

                                }

                                @Override
                                public void onLoading(long total, long current) {
                                    // Progress is current/total rounded half-up to two places,
                                    // e.g. 1234/5000 = 0.2468 → 0.25 → 25%. total must be
                                    // positive: with 0 the division gives NaN or Infinity, which
                                    // BigDecimal rejects with NumberFormatException.
                                    BigDecimal bg = new BigDecimal((1.0f * current / total));
                                    bg = bg.setScale(2, BigDecimal.ROUND_HALF_UP);
                                    upgradeButton.setText("正在下载" + (int) (bg.floatValue() * 100) + "%");
                                }

                                @Override
                                public void onFail(Exception e) {
                                    // Restoring "立即升级" makes the next tap start a fresh download.
                                    upgradeButton.setText("立即升级");
                                    Toast.makeText(context, "下载失败,请重试" + e.toString(), Toast.LENGTH_SHORT).show();
                                }
                            }).downloadAPK();
                        }
                    }
                });
                alertDialog.show();
            }

            // Network errors go only to the base callback; this method raises no toast or dialog.
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        });
    }

    /**
     * Returns true only if the archive parses, has at least one signature, carries this app's
     * package name and has the same signatures as the installed app. A missing installed package
     * yields false.
     */
    private static boolean isSignedAsThisApp(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals also requires the same count and order of signatures.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A rejected file resets the button to "立即升级", so the next tap downloads again instead of
     * reinstalling the same file.
     */
    static void installApk(Context context, String installpath, final TextView upgradeButton) {
        if (!isSignedAsThisApp(context, installpath)) {
            upgradeButton.setText("立即升级");
            Toast.makeText(context, "安装失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The authority must match a FileProvider declared by the app, or the APK cannot be shared
        // with the installer.
        InstallUtils.installAPK(context, installpath, "com.norvorix.jsy.fileprovider", new InstallUtils.InstallCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(Exception e) {
                upgradeButton.setText("立即升级");
                e.printStackTrace();
                Toast.makeText(context, "安装失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
