/*
 * Buffers four lists of string samples and turns them into uploaded ECG files. saveData drains up
 * to 7500 entries from each list, joins them with commas and hands the text to saveToFile.
 * saveToFile prepends a bracketed header, writes a time-stamped .txt under the ai_ecg folder, zips
 * it, deletes the .txt and uploads the zip through ReportApi.doUploadStaticWork. Zips left in that
 * folder are the ones DataFileFound later retries. The lists are synchronized wrappers, and
 * saveData locks each one while it takes and removes its chunk.
 */
package com.norvorix.ecg.base.ble;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.norvorix.ecg.base.WorkFlowLogMrg;
import com.norvorix.ecg.base.api.ReportApi;
import com.norvorix.ecg.report.model.User;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DataSave {

    /**
     * Four sample buffers, drained in order data1 to data4 into one comma-joined record; clearData
     * empties all four.
     */
    public List<String> data1 = Collections.synchronizedList(new ArrayList<String>());
    public List<String> data2 = Collections.synchronizedList(new ArrayList<String>());
    public List<String> data3 = Collections.synchronizedList(new ArrayList<String>());
    public List<String> data4 = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Only ever cleared here, by clearAllData.
     */
    public List<File> tempFileList = Collections.synchronizedList(new ArrayList<File>());

    /**
     * Upper bound on the entries taken from each buffer per saveData call.
     */
    public static final int uploadCount = 7500;
    public static final String TempFolderName = "ai_ecg";
    private static final String appId = "a-ecg";
    private static final String appVersion = "V3.0";
    private static final String xyVersion = "P2.0";
    private static final String SessionId = "";

    /**
     * Used for the storage path, the workflow log and the upload call.
     */
    Activity ctx;

    public DataSave(Activity ctx) {
        super();
        this.ctx = ctx;

    }

    public void saveData() {

        StringBuilder stringBuilder = new StringBuilder("");
        // Holding the list's own lock turns taking and clearing the chunk into one step for any
        // other thread that uses the list.
        synchronized (data1) {
            List<String> subList;
            try {
                // subList(0, 7500) throws when the list holds fewer entries, so the fallback takes
                // the whole list; 3000 entries yield all 3000, while 9000 yield the first 7500 and
                // leave 1500.
                subList = data1.subList(0, uploadCount);
            } catch (Exception e) {
                subList = data1.subList(0, data1.size());
            }
            stringBuilder.append(TextUtils.join(",", subList));
            // Clearing the view removes those entries from the backing list, so the next call
            // starts from whatever remained.
            subList.clear();
        }

        synchronized (data2) {
            List<String> subList;
            try {
                subList = data2.subList(0, uploadCount);
            } catch (Exception e) {
                subList = data2.subList(0, data2.size());
            }
            // The separator is added even when a list is empty, so data1 = [1, 2], an empty data2
            // and data3 = [5] give 1,2,,5 so far.
            stringBuilder.append(",");
            stringBuilder.append(TextUtils.join(",", subList));
            subList.clear();
        }

        synchronized (data3) {
            List<String> subList;
            try {
                subList = data3.subList(0, uploadCount);
            } catch (Exception e) {
                subList = data3.subList(0, data3.size());
            }
            stringBuilder.append(",");
            stringBuilder.append(TextUtils.join(",", subList));
            subList.clear();
        }

        synchronized (data4) {
            List<String> subList;
            try {
                subList = data4.subList(0, uploadCount);
            } catch (Exception e) {
                subList = data4.subList(0, data4.size());
            }
            stringBuilder.append(",");
            stringBuilder.append(TextUtils.join(",", subList));
            subList.clear();
        }

        saveToFile(stringBuilder.toString());

    }


    public void saveToFile(String allData) {


        String allFileData = "";

        System.out.println("allData" + allData + "+============");

        //添加头文件
        allFileData = generateFileHeaders() + "\r\n" + allData;

        // The byte count is taken while the --filesize-- placeholder is still in the text and uses
        // the platform default charset; that number then replaces the placeholder.
        String filesize_len = String.valueOf(allFileData.getBytes().length);

        allFileData = allFileData.replace("--filesize--", filesize_len);

        //生成txt压缩文件
        String zipPath = generateText1(ctx, allFileData);

        File file = new File(zipPath);
        // An empty zipPath from a failed zip gives a File of length 0, so no upload is started.
        if (file.length() > 0) {
            ReportApi.doUploadStaticWork(ctx, file, "开始上传心电数据...", "心电文件上传成功", "心电文件上传失败，等待下一次上传");
        }

    }


    /**
     * Builds one header line of bracketed fields: the app identifiers, the user id, the sampling
     * setup, a size placeholder with the current time in ms and a fixed 30000, and the packet-loss
     * level.
     */
    public String generateFileHeaders() {
        String head = "";


        head += SessionId + "[" + appId + "|" + appVersion + "|" + xyVersion + "]";

        String userId = User.userId;
        // A null or empty User.userId becomes an empty field, giving [].
        if (!TextUtils.isEmpty(userId)) {

        } else {
            userId = "";
        }
        head += "[" + userId + "]";

        int channelNum = 1;
        int frequency = 250;  //采集频率
        int channelSetting = DevManager.TDNUM;
        // A setting of 1 is written as two channels and any other value as is, so TDNUM 1 gives
        // [1|holter|250|2] and TDNUM 4 gives [1|holter|250|4].
        if (channelSetting == 1) {
            channelNum = 2;
        } else {
            channelNum = channelSetting;
        }

        head += "[" + 1 + "|" + "holter|" + frequency + "|" + channelNum + "]";


        long tempStartDate = new Date().getTime();

        head += "[--filesize--|" + tempStartDate + "|30000]";
        head += "[|][0|0][]";


        // 0 when no packets were counted as lost, else 1; the level is also written to the
        // workflow log.
        int diuLevel = DeviceUtil.getDiuLevel();


        WorkFlowLogMrg.saveInfo(ctx, "丢包程度：" + diuLevel);
        head += "[" + diuLevel + "][][]";


        return head;
    }

    /**
     * Shared with DataFileFound, which scans the same folder for leftover files.
     */
    public static String getRootPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + TempFolderName;
    }

    /**
     * Returns the canonical zip path, or an empty string when writing or zipping throws an
     * IOException.
     */
    public String generateText1(Context context, String allData) {

        String zipPath = "";


        try {
            File folder_up = new File(getRootPath(context));
            if (!folder_up.exists()) {
                folder_up.mkdirs();
            }

            //1.生成txt

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // File names use a stamp precise to the second, which DataFileFound parses back; two
            // calls in the same second reuse the same names and overwrite each other.
            String format = simpleDateFormat.format(new Date());
            //根据日期时间生成文件名
            File file = new File(folder_up, format + ".txt");//建立文件

            FileWriter fw = new FileWriter(file, false);
            //将文件写入
            fw.append(allData);
            fw.flush();
            fw.close();


            //2.生成zip压缩文件
            File file_temp = new File(folder_up, format + ".zip");//建立文件
            if (file_temp.exists()) {
                file_temp.delete();
            }

            zipFile(folder_up.getCanonicalPath() + "/" + format + ".txt", folder_up.getCanonicalPath() + "/" + format + ".zip");
            zipPath = folder_up.getCanonicalPath() + "/" + format + ".zip";

            // Reached only after a successful zip, so afterwards only the zip remains in the
            // folder.
            if (file.exists()) {
                file.delete();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return zipPath;
    }


    public void clearData() {
        data1.clear();
        data2.clear();
        data3.clear();
        data4.clear();
    }

    /**
     * Unlike clearData, this also drops tempFileList.
     */
    public void clearAllData() {
        tempFileList.clear();
        clearData();
    }

    private String getCurrentDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(new Date());
    }


    /**
     * 压缩
     * srcPath  被压缩文件路径 包括文件名
     * destPath 压缩后的文件路径 包括新的压缩文件名
     */
    public void zipFile(String srcPath, String destPath) throws IOException {
        try {
            FileOutputStream out = new FileOutputStream(destPath);
            ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(out));
            byte[] data = new byte[2048];
            FileInputStream fis = new FileInputStream(srcPath);
            BufferedInputStream origin = new BufferedInputStream(fis, 2048);

            // The entry is named after the last path segment, so the archive holds a single file
            // with the .txt name and no folder path.
            int idx = srcPath.lastIndexOf("/");
            String fileName = srcPath.substring(idx + 1);
            ZipEntry entry = new ZipEntry(fileName);
            zipOut.putNextEntry(entry);
            int count;

            // Copies in 2048-byte chunks; count is the number of bytes actually read, so a short
            // last chunk is written exactly.
            while ((count = origin.read(data, 0, 2048)) != -1) {
                zipOut.write(data, 0, count);
            }
            origin.close();
            zipOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            // No zip to upload: the caller keeps the text file.
            new File(destPath).delete();
            throw e;
        }
    }

}
