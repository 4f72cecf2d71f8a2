/*
 * Appends timestamped lines to per-hour log files while DevManager.workflowLog is on. saveInfo
 * queues each write on one shared background thread, so writes run one at a time, in the order
 * they were submitted, without blocking the caller. The file name is built from the cached user id
 * and device mac, DevManager.deviceVersion, the app's version name and the system model and
 * version, followed by an hour stamp.
 */
package com.norvorix.ecg.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.norvorix.ecg.base.ble.DataSave;
import com.norvorix.ecg.base.ble.DevManager;
import com.norvorix.ecg.base.util.SystemUtil;
import com.calnovo.baselibrary.util.ACache;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorkFlowLogMrg {

    /**
     * A single worker thread keeps appends to the same file from interleaving.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();

    public static void saveInfo(final Context context, final String info) {
        // The flag is checked on the calling thread, so nothing is queued while logging is off.
        if (!DevManager.workflowLog) {
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyyMMddHH");
                String userId = ACache.get(context)
                        .getAsString("access_id");
                String mac = ACache.get(context)
                        .getAsString("mac");
                // Colons become dots so the mac can be used in a file name; for example, a mac
                // with five colons ends up with five dots.
                if (mac != null) {
                    mac = mac.replaceAll(":", ".");
                }

                String deviceVersion = DevManager.deviceVersion;

                String fileName = userId + "{" + mac + "{" + deviceVersion + "{" + getLocalVersionName(context)
                        + "{" + SystemUtil.getSystemModel() + "{" + SystemUtil.getSystemVersion();
                // A missing user id, mac or device version drops the line instead of writing it
                // under a file name that contains the text null.
                if (fileName == null || TextUtils.isEmpty(userId)
                        || TextUtils.isEmpty(mac) || TextUtils.isEmpty(deviceVersion)) {
                    return;
                }
                File dir = new File(DataSave.getRootPath(context));
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The stamp stops at the hour, so a new file starts each hour. The name pieces are
                // joined with a brace character.
                File file = new File(dir, fileName + "{" + simpleDateFormat.format(new Date()) + ".log");
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {

                    // Append mode keeps earlier lines. Each entry is the time to the second, two
                    // spaces, the text and a CRLF.
                    FileWriter fw=new FileWriter(file,true);
                    BufferedWriter bw=new BufferedWriter(fw); //将缓冲对文件的输出
                    SimpleDateFormat time = new SimpleDateFormat(
                            "yyyy/MM/dd/ HH:mm:ss");
                    bw.write(time.format(new Date())+"  "+ info+"\r\n");
                    bw.flush();



                    bw.close();
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 获取本地软件版本号名称
    public static String getLocalVersionName(Context ctx) {
        // Returns an empty string when the package lookup fails, so the file name then has an
        // empty piece.
        String versionName = "";
        try {
            PackageManager pm = ctx.getApplicationContext()
                    .getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
