/*
 * Shows one report PDF, named by an id extra, from a copy cached in the app's files directory
 * under the access id and that id. With a cached copy it renders at once and then downloads again
 * in the background to replace the file, so the new copy appears only on a later visit. Without
 * one it shows a spinner, downloads, renames the file to the cache name and renders it. The access
 * id is read from ACache into the static User.access_id before the request and the file name are
 * built.
 */
package com.norvorix.ecg.report;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.report.model.User;
import com.github.barteksc.pdfviewer.PDFView;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.FileCallback;

import com.calnovo.baselibrary.permissions.ActivityPermissionsListener;
import com.calnovo.baselibrary.permissions.PermissionsManager;
import com.calnovo.baselibrary.util.ACache;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public class HolterReportDetailActivity1 extends BaseBusinessActivity {
    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    String pdfFileName;
    /**
     * Passed to defaultPage on every load; 0 opens the first page.
     */
    Integer pageNumber = 0;
    private WebView webView;
    private String url;
    private KProgressHUD kProgressHUD;
    private ProgressBar progressbar;
    private PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Turns on hardware acceleration for the whole window before the content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_holter_report_detail3);
        initView();


    }

    /**
     * For a content URI, asks the resolver for the OpenableColumns.DISPLAY_NAME of the first row;
     * for any other scheme, or when no name comes back, falls back to the URI's last path segment.
     * The cursor is closed in finally, so it is released even if reading the column throws.
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        if (result == null)
            result = uri.getLastPathSegment();
        return result;
    }

    private void initView() {
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));

        mCustomTitlebar.setTitleBarDefaultStyle();
        mCustomTitlebar.setTilte(getString(R.string.ss136));
        mCustomTitlebar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HolterReportDetailActivity1.this.finish();
            }
        });
        // Final so the permission and download callbacks below can capture it.
        final String id = getIntent().getStringExtra("id");

        // Kept in the static User.access_id, which the callbacks read again when building the
        // cache file name.
        User.access_id = ACache.get(this).getAsString("access_id");

        // The same access id and file id pair also names the cached file, so each pair maps to one
        // local PDF.
        final String url = "https://api.ecg-service.example/bmholter/data/ecg/bq/reportByFile?userId=" + User.access_id + "&fileId=" + id;
        Log.d("pdf", "initView: " + url);

        pdfView = findViewById(R.id.pdf);

        // Not cancellable, so only the download callbacks close it; it is shown only when there is
        // no cached copy.
        kProgressHUD = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(null)
                .setCancellable(false)
                .setAnimationSpeed(2)//动画间隔时间
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0.5f);

        // The pdf is kept in the app's own files, which need no storage permission.
        PermissionsManager.requestPermissions(activity, new String[0], new ActivityPermissionsListener() {
            @Override
            public void onGranted(Activity activity) {

                //Read the cached pdf from app storage
                File file = new File(getFilesDir(), "" + User.access_id + "_" + id + ".pdf");

                Log.d("pdf", "file: " + file.getAbsolutePath());
                if (file.exists()) {

                    pdfView.fromFile(file)
                            .defaultPage(pageNumber)
                            .enableAnnotationRendering(true)
                            .scrollHandle(null)
                            .spacing(10)
                            .load();
                    Log.d("pdf", "load: " + file.getAbsolutePath());

                    // This background download never touches pdfView; the renamed file is picked
                    // up by the exists() branch the next time the screen opens.
                    OkGo.get(url)
                            .cacheMode(CacheMode.NO_CACHE)
                            .execute(new FileCallback(getFilesDir().getAbsolutePath(), null) {


                                @Override
                                public void onSuccess(File file, Call call, Response response) {

                                    // file 即为文件数据，文件保存在指定目录
                                    Log.d("pdf", "file: " + file.getAbsolutePath());
                                    kProgressHUD.dismiss();

                                    File pdfFile = new File(getFilesDir(), "" + User.access_id + "_" + id + ".pdf");

                                    //rename downloaded PDF
                                    if (file.renameTo(pdfFile))
                                        Log.d("pdf", "file1: " + pdfFile.getAbsolutePath());

                                }

                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    kProgressHUD.dismiss();

                                }

                                @Override
                                public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                                    Log.d("pdf", currentSize + "initView: " + (progress) + ":" + totalSize + ":" + (progress / totalSize));
                                }
                            });

                } else {
                    // The spinner stays up until a download succeeds with a rename or the error
                    // callback runs.
                    kProgressHUD.show();
                    OkGo.get(url)
                            .cacheMode(CacheMode.NO_CACHE)
                            .execute(new FileCallback(getFilesDir().getAbsolutePath(), null) {


                                @Override
                                public void onSuccess(File file, Call call, Response response) {

                                    // file 即为文件数据，文件保存在指定目录
                                    Log.d("pdf", "file: " + file.getAbsolutePath());

                                    File pdfFile = new File(getFilesDir(), "" + User.access_id + "_" + id + ".pdf");

                                    //rename downloaded PDF
                                    if (file.renameTo(pdfFile)) {
                                        Log.d("pdf", "file1: " + pdfFile.getAbsolutePath());
                                        //load updated PDF in pdfView
                                        pdfView.fromFile(pdfFile)
                                                .defaultPage(pageNumber)
                                                .enableAnnotationRendering(true)
                                                .scrollHandle(null)
                                                .spacing(10)
                                                .load();

                                        kProgressHUD.dismiss();
                                    }
                                }

                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    // A failed download closes the spinner and leaves the page
                                    // without a document.
                                    kProgressHUD.dismiss();

                                }

                                @Override
                                public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                                    Log.d("pdf", currentSize + "initView: " + (progress) + ":" + totalSize + ":" + (progress / totalSize));
                                }
                            });
                }
            }

            @Override
            public void onDenied(Activity activity) {
                // finish() only schedules the close, so the toast after it still has a live
                // activity as its context when the manager reports denial.
                HolterReportDetailActivity1.this.finish();
                Toast.makeText(HolterReportDetailActivity1.this.activity, HolterReportDetailActivity1.this.activity.getString(R.string.ss145), Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void displayFromUri(Uri uri) {
    }
}
