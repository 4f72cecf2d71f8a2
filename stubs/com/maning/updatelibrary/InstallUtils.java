// Stand-in for com.maning.updatelibrary.InstallUtils (maning update library): downloads an APK with
// okhttp3 on a background thread, reporting on the main thread, and hands a downloaded APK to the
// system installer through the app's FileProvider.
package com.maning.updatelibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class InstallUtils {
    public interface DownloadCallBack {
        void onStart();

        void onComplete(String path);

        /** Only with a known total (> 0). */
        void onLoading(long total, long current);

        void onFail(Exception e);
    }

    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;
    private final String httpUrl;
    private final String apkName;
    private final DownloadCallBack callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public InstallUtils(Context context, String httpUrl, String apkName, DownloadCallBack callBack) {
        this.context = context;
        this.httpUrl = httpUrl;
        this.apkName = apkName;
        this.callBack = callBack;
    }

    /** Saves to <app files dir>/<apkName>.apk. */
    public void downloadAPK() {
        final File target = new File(context.getFilesDir(), apkName + ".apk");
        callBack.onStart();
        CLIENT.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final long total = body.contentLength();
                    long current = 0;
                    int lastPercent = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            current += n;
                            int percent = total > 0 ? (int) (current * 100 / total) : -1;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                final long done = current;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callBack.onLoading(total, done);
                                    }
                                });
                            }
                        }
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onComplete(target.getAbsolutePath());
                        }
                    });
                } catch (IOException e) {
                    fail(e);
                }
            }
        });
    }

    private void fail(final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFail(e);
            }
        });
    }

    /** Opens the system installer on the APK; the Uri comes from the FileProvider with that authority. */
    public static void installAPK(Context context, String filePath, String authority, InstallCallBack callBack) {
        try {
            File apk = new File(filePath);
            Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, authority, apk) : Uri.fromFile(apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            callBack.onSuccess();
        } catch (RuntimeException e) {
            callBack.onFail(e);
        }
    }
}
