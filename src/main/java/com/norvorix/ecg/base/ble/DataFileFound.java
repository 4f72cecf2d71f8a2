/*
 * Runs a background retry loop for ECG files left in the folder from DataSave.getRootPath. Each
 * pass lists the folder and re-uploads .zip files at least 15 minutes old through
 * ReportApi.doUploadStaticWork. It sends qualifying .log files through ReportApi.upLoadLog and
 * deletes a log only after the server answers resultCode 200, then sleeps an hour. uploadBefore
 * sets the shared running flag and queues the loop; close clears it, and the loop only sees that
 * at the top of its next pass.
 */
package com.norvorix.ecg.base.ble;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.norvorix.ecg.base.api.ReportApi;
import com.norvorix.ecg.base.util.NetUtil;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DataFileFound {
    /**
     * One worker thread: a second uploadBefore call queues its loop behind the first, and that
     * loop starts only once the first has exited.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Volatile so the worker thread sees the write made by close from another thread.
     */
    static volatile boolean running = true;

    public static void close() {
        running = false;
    }

    public static void uploadBefore(final Activity context) {
        // Set before queuing so a call after close can run again; it also keeps alive any loop
        // from an earlier call that has not yet seen the flag.
        running = true;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The network is checked once per task and only adds a 30 s delay; the scan goes
                // ahead whether or not the device is online.
                if (!NetUtil.isNetworkAvailable(context)) {
                    SystemClock.sleep(30000);
                }

                File folder = new File(DataSave.getRootPath(context));
                // A missing folder ends this task; nothing rescans until uploadBefore is called
                // again.
                if (!folder.exists()) {
                    return;
                }


                while (running) {
                    File[] files = folder.listFiles();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyyMMddHH");
                    try {
                        Date fileTime = null;
                        // Any exception inside this loop, such as a name that fails to parse,
                        // skips the remaining files of this pass; they are tried again after the
                        // hourly sleep.
                        for (int i = 0; i < files.length; i++) {
                            String fileName = files[i].getName();
                            if (fileName.endsWith(".zip")) {
                                // Zip names are the 14-digit yyyyMMddHHmmss stamp written by
                                // DataSave.generateText1, so the part before the first dot parses
                                // back to the file's creation time.
                                int dotIndex = fileName.indexOf(".");
                                String s = fileName.substring(0, dotIndex);
                                fileTime = simpleDateFormat.parse(s);
                                Date now = new Date();
                                long diff = now.getTime() - fileTime.getTime();
                                // 15 * 60 * 1000 = 900000 ms; a zip younger than 15 minutes is
                                // left for a later pass.
                                if (diff >= 15 * 60 * 1000) {
                                    File file2 = files[i];
                                    ReportApi.doUploadStaticWork(context, file2, "发现离线心电文件，开始上传...", "离线心电文件上传成功", "离线心电文件上传失败，等待下一次上传");
                                    // Keeps uploads 30 s apart on this single thread.
                                    SystemClock.sleep(30000);
                                }
                            }


                            if (fileName.endsWith(".log")) {
                                int dotIndex = fileName.indexOf(".log");
                                String s = fileName.substring(0, dotIndex);
                                Log.d("logUp", "" + s);
                                // A log name without its extension must split on '{' into exactly
                                // seven fields, with field 6 an hour stamp in yyyyMMddHH; names
                                // with any other field count are passed over without error.
                                String[] split = s.split("\\{");
                                Log.d("logUp", "" + Arrays.toString(split));
                                if (split != null && split.length == 7) {
                                    Date date = simpleDateFormat2.parse(split[6]);
                                    Date now = new Date();
                                    long diff = now.getTime() - date.getTime();
                                    // Only logs whose hour stamp is at least 3600000 ms (one hour)
                                    // old are sent.
                                    if (diff >= 60 * 60 * 1000) {
                                        final File logFile = files[i];
                                        Log.d("logUp", "" + logFile.getName());
                                        // Dots in field 1 are turned into colons before sending,
                                        // so a.b.c is sent as a:b:c.
                                        String name = split[1];
                                        Log.d("logUp", "" + name.replaceAll("\\.", "\\:") + "{}");
                                        // The arguments after the callback are fields 3, 2 and 6,
                                        // the colon form of field 1, then fields 4 and 5; field 0
                                        // is not sent.
                                        ReportApi.upLoadLog(context, new StringCallback() {
                                            @Override
                                            public void onSuccess(String s, Call call, Response response) {
                                                try {
                                                    JSONObject object = new JSONObject(s);
                                                    String resultCode = object.optString("resultCode");
                                                    // Any other result code, or a body that is not JSON,
                                                    // leaves the file in place for the next pass to
                                                    // retry.
                                                    if ("200".equals(resultCode)) {
                                                        if (logFile.exists()) {
                                                            logFile.delete();
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, logFile, split[3], split[2], split[6], name.replaceAll("\\.", "\\:"), split[4], split[5]);
                                        SystemClock.sleep(30000);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // One hour between passes; a close call made during this sleep takes effect
                    // only when the sleep ends.
                    SystemClock.sleep(1000 * 60 * 60);
                }

            }
        });
    }
}
