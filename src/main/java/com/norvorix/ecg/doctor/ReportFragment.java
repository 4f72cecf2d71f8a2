/*
 * Shows one PDF report in a PDFView and keeps a copy on external storage, named from
 * User.access_id1 and the report id. When the host intent carries an "id" extra, the report's file
 * id is first fetched through LoginApi.getYizhu; otherwise the "sId" extra is used directly. In
 * both cases storage permissions are requested next. If a copy is already stored, it is displayed
 * at once and a fresh download quietly replaces it on disk for the next visit. If no copy is
 * stored, a blocking spinner stays up while the file downloads, and the view loads the file once
 * it has been moved into place. Denied permissions close the host activity.
 */
package com.norvorix.ecg.doctor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norvorix.ecg.MyApplication;
import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessFragment;
import com.norvorix.ecg.base.api.LoginApi;
import com.norvorix.ecg.report.model.User;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.convert.FileConvert;
import com.lzy.okgo.request.GetRequest;
import com.calnovo.baselibrary.permissions.ActivityPermissionsListener;
import com.calnovo.baselibrary.permissions.PermissionsManager;
import com.calnovo.baselibrary.util.ACache;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class ReportFragment  extends BaseBusinessFragment {
    /**
     * File id of the report. It must be set before reportFile() is called, because it goes into
     * both the download address and the stored file name.
     */
    String id ;
    String pdfFileName;
    // 加入pdf视图
    private PDFView pdfView;

    // 数字索引
    Integer pageNumber = 0;


    private String url;
    private WebView webView;
    private ProgressBar progressbar;
    public static final  String TYPE = "TYPE";
    /**
     * Spinner that cannot be cancelled, created once the file id is known. It is shown only when
     * no copy is stored, but every download outcome dismisses it.
     */
    private KProgressHUD kProgressHUD;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turns on hardware acceleration for the whole host window, so the other tab gets it as
        // well, not only the PDF view.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Inflated with no parent, so layout parameters on the root of the layout are not applied;
        // the fragment manager places the view itself.
        View root = inflater.inflate(R.layout.activity_holter_report_detail3,null);
        // There are two entry modes. With an "id" extra, the file id must first be fetched;
        // without one, the "sId" extra already is the file id.
        if(!TextUtils.isEmpty(getActivity().getIntent().getStringExtra("id"))){
            // The lookup takes the "id" extra as its last argument. The reply arrives later, so
            // everything in onSuccess runs after onCreateView has returned root.
            LoginApi.getYizhu(new StringCallback() {

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    if (getActivity() == null) {
                        return; // the screen was left before the reply came
                    }
                    // Gson gives null for an empty body. A null result, any resultCode other than
                    // "200", or a missing resultData all lead to doing nothing, so neither the
                    // spinner nor a PDF appears.
                    YizhuBean yizhuBean = new Gson().fromJson(s,YizhuBean.class);
                    if(yizhuBean!=null && "200".equals(yizhuBean.resultCode)) {
                        if (yizhuBean.resultData != null) {
                            // The reply's sId becomes the file id, and it must be stored before
                            // reportFile() builds the name from it.
                            id = yizhuBean.resultData.sId;
                            User.access_id = ACache.get(MyApplication.getInstance()).getAsString("access_id");
                            // Download address built from User.access_id1 and the file id. The
                            // permission and download callbacks below capture this local value.
                            String url = "https://api.ecg-cloud.example/bmholter/data/ecg/bq/reportByFile?userId=" + User.access_id1  + "&fileId=" + id;
                            Log.d("pdf", "initView: " + url);
                            // Looked up inside the callback on root, which is captured from
                            // onCreateView, so it is the same view the fragment returned.
                            pdfView = root.findViewById(R.id.pdf);

                            // A spinner with no label that the user cannot dismiss. It is only
                            // created here; the branch without a stored copy shows it.
                            kProgressHUD = KProgressHUD.create(getActivity())
                                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                    .setLabel(null)
                                    .setCancellable(false)
                                    .setAnimationSpeed(2)
                                    .setWindowColor(Color.parseColor("#5BA2D6"))
                                    .setDimAmount(0.5f);
                            // Both storage permissions are needed because reportFile() lies under
                            // the external storage directory. All file work starts only in
                            // onGranted.
                            PermissionsManager.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, new ActivityPermissionsListener() {
                                @Override
                                public void onGranted(Activity activity) {

                                    // reportFile() gives null when the name would resolve outside
                                    // the download folder; then nothing is shown and the spinner
                                    // never appears.
                                    File file = reportFile();
                                    if (file == null) {
                                        return;
                                    }
                                    Log.d("pdf", "file: " + file.getAbsolutePath());
                                    // A stored copy is shown right away with no spinner, and then
                                    // refreshed in the background below.
                                    if (file.exists()) {
                                        pdfView.fromFile(file)
                                                .defaultPage(pageNumber)
                                                .enableAnnotationRendering(true)
                                                .scrollHandle(null)
                                                .spacing(10)
                                                .load();
                                        Log.d("pdf", "load: " + file.getAbsolutePath());
                                        // Background refresh: the new download is moved over the
                                        // stored copy so the next visit shows it. The PDF already
                                        // on screen is not reloaded.
                                        GetRequest request = OkGo.get(url);
                                        request.cacheMode(CacheMode.NO_CACHE)
                                                .execute(new FileCallback() {

                                                    @Override
                                                    public void onSuccess(File file, Call call, Response response) {
                                                        //file 即为文件数据，文件保存在指定目录
                                                        Log.d("pdf", "file: " + file.getAbsolutePath());
                                                        kProgressHUD.dismiss();

                                                        File file1 = reportFile();
                                                        // renameTo returns false when the move fails, and
                                                        // then the stored copy is left as it was.
                                                        if (file1 != null && file.renameTo(file1)) {
                                                            Log.d("pdf", "file1: " + file1.getAbsolutePath());
                                                        }
                                                    }

                                                    //请求失败回调
                                                    @Override
                                                    public void onError(Call call, Response response, Exception e) {
                                                        super.onError(call, response, e);
                                                        kProgressHUD.dismiss();
                                                    }

                                                    //下载进度回调
                                                    @Override
                                                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                                                        // Only logs progress; nothing on screen follows it.
                                                        Log.d("pdf", currentSize + "initView: " + progress + ":" + totalSize + ":" + progress / totalSize);
                                                    }
                                                });

                                    } else {
                                        // With no stored copy, the spinner blocks the screen until
                                        // the download ends, whether it succeeds or fails.
                                        kProgressHUD.show();
                                        GetRequest request = OkGo.get(url);
                                        request.cacheMode(CacheMode.NO_CACHE)
                                                .execute(new FileCallback() {

                                                    @Override
                                                    public void onSuccess(File file, Call call, Response response) {
                                                        //file 即为文件数据，文件保存在指定目录
                                                        Log.d("pdf", "file: " + file.getAbsolutePath());

                                                        // The PDF is loaded only from the final path, so a
                                                        // failed move leaves the view empty while the
                                                        // spinner still closes.
                                                        File file1 = reportFile();
                                                        if (file1 != null && file.renameTo(file1)) {
                                                            Log.d("pdf", "file1: " + file1.getAbsolutePath());

                                                            pdfView.fromFile(file1)
                                                                    .defaultPage(pageNumber)
                                                                    .enableAnnotationRendering(true)
                                                                    .scrollHandle(null)
                                                                    .spacing(10)
                                                                    .load();
                                                        }
                                                        kProgressHUD.dismiss();
                                                    }

                                                    //请求失败回调
                                                    @Override
                                                    public void onError(Call call, Response response, Exception e) {
                                                        super.onError(call, response, e);
                                                        kProgressHUD.dismiss();
                                                    }

                                                    //下载进度回调
                                                    @Override
                                                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                                                        Log.d("pdf", currentSize + "initView: " + progress + ":" + totalSize + ":" + progress / totalSize);
                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onDenied(Activity activity) {
                                    // getActivity() still returns the activity here, because
                                    // finish() only schedules the close, so the toast can still
                                    // use it.
                                    getActivity().finish();
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.ss145), Toast.LENGTH_SHORT).show();
                                    // 没有权限，所以进行自定义处理

                                }
                            });
                        }
                    }
                }
            },getActivity().getIntent().getStringExtra("id"));
        }else {
            // Direct mode: the "sId" extra is taken as the file id. From here on, the steps match
            // the reply branch above but run inside onCreateView itself.
            id = getActivity().getIntent().getStringExtra("sId");
            User.access_id = ACache.get(MyApplication.getInstance()).getAsString("access_id");
            // Same address form as in the reply branch, and captured the same way by the callbacks
            // below.
            String url = "https://api.ecg-cloud.example/bmholter/data/ecg/bq/reportByFile?userId=" + User.access_id1  + "&fileId=" + id;
            Log.d("pdf", "initView: " + url);
            pdfView = root.findViewById(R.id.pdf);

            kProgressHUD = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(null)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setWindowColor(Color.parseColor("#5BA2D6"))
                    .setDimAmount(0.5f);
            // The prompt starts during onCreateView, so its result arrives after root has been
            // returned.
            PermissionsManager.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, new ActivityPermissionsListener() {
                @Override
                public void onGranted(Activity activity) {

                    // A null result means the name falls outside the download folder, and the
                    // screen stays empty.
                    File file = reportFile();
                    if (file == null) {
                        return;
                    }
                    Log.d("pdf", "file: " + file.getAbsolutePath());
                    // If a copy is stored, it is displayed at once and replaced on disk by the
                    // download below; the view is not reloaded.
                    if (file.exists()) {
                        pdfView.fromFile(file)
                                .defaultPage(pageNumber)
                                .enableAnnotationRendering(true)
                                .scrollHandle(null)
                                .spacing(10)
                                .load();
                        Log.d("pdf", "load: " + file.getAbsolutePath());
                        GetRequest request = OkGo.get(url);
                        request.cacheMode(CacheMode.NO_CACHE)
                                .execute(new FileCallback() {

                                    @Override
                                    public void onSuccess(File file, Call call, Response response) {
                                        //file 即为文件数据，文件保存在指定目录
                                        Log.d("pdf", "file: " + file.getAbsolutePath());
                                        kProgressHUD.dismiss();

                                        File file1 = reportFile();
                                        // The move only updates the stored copy for a later visit.
                                        if (file1 != null && file.renameTo(file1)) {
                                            Log.d("pdf", "file1: " + file1.getAbsolutePath());
                                        }
                                    }

                                    //请求失败回调
                                    @Override
                                    public void onError(Call call, Response response, Exception e) {
                                        super.onError(call, response, e);
                                        kProgressHUD.dismiss();
                                    }

                                    //下载进度回调
                                    @Override
                                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                                        Log.d("pdf", currentSize + "initView: " + progress + ":" + totalSize + ":" + progress / totalSize);
                                    }
                                });

                    } else {
                        // The spinner covers the first download and closes on both success and
                        // error.
                        kProgressHUD.show();
                        GetRequest request = OkGo.get(url);
                        request.cacheMode(CacheMode.NO_CACHE)
                                .execute(new FileCallback() {

                                    @Override
                                    public void onSuccess(File file, Call call, Response response) {
                                        //file 即为文件数据，文件保存在指定目录
                                        Log.d("pdf", "file: " + file.getAbsolutePath());

                                        File file1 = reportFile();
                                        if (file1 != null && file.renameTo(file1)) {
                                            Log.d("pdf", "file1: " + file1.getAbsolutePath());

                                            // Loads the moved file, not the download's temporary
                                            // path, so what is shown is always the stored copy.
                                            pdfView.fromFile(file1)
                                                    .defaultPage(pageNumber)
                                                    .enableAnnotationRendering(true)
                                                    .scrollHandle(null)
                                                    .spacing(10)
                                                    .load();
                                        }
                                        kProgressHUD.dismiss();
                                    }

                                    //请求失败回调
                                    @Override
                                    public void onError(Call call, Response response, Exception e) {
                                        super.onError(call, response, e);
                                        kProgressHUD.dismiss();
                                    }

                                    //下载进度回调
                                    @Override
                                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                                        Log.d("pdf", currentSize + "initView: " + progress + ":" + totalSize + ":" + progress / totalSize);
                                    }
                                });
                    }
                }

                @Override
                public void onDenied(Activity activity) {
                    // Without storage access no report can be shown, so the host activity is
                    // closed.
                    getActivity().finish();
                    Toast.makeText(getActivity(), getActivity().getString(R.string.ss145), Toast.LENGTH_SHORT).show();
                    // 没有权限，所以进行自定义处理

                }
            });
        }
        // Returned at once; the PDF fills in later from the callbacks.
        return root;
    }

    /**
     * Builds the stored copy's path as external storage plus DM_TARGET_FOLDER plus access_id1,
     * "_", id and ".pdf", and returns it only if its canonical path lies inside the download
     * folder. For example, an id containing "/../../" climbs above the folder once resolved, so
     * the check fails and null comes back. An I/O error while resolving the paths also gives null.
     */
    private File reportFile() {
        File dir = new File(Environment.getExternalStorageDirectory() + FileConvert.DM_TARGET_FOLDER);
        File file = new File(Environment.getExternalStorageDirectory() + FileConvert.DM_TARGET_FOLDER + User.access_id1 + "_" + id + ".pdf");
        try {
            // The added separator makes a sibling folder whose name merely starts with the same
            // text fail the check.
            if (file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            Log.d("pdf", "reportFile: " + e.getMessage());
        }
        return null;
    }
}
