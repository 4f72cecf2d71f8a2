// Stand-in for OkGo 2.x (com.lzy.okgo): callback that saves the response body into a file and
// reports download progress on the main thread.
package com.lzy.okgo.callback;

import android.os.Environment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.FileConvert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import okhttp3.Response;

public abstract class FileCallback extends AbsCallback<File> {

    private final String destFileDir;
    private final String destFileName;

    /** Saves into external storage + FileConvert.DM_TARGET_FOLDER under the URL's last path segment. */
    public FileCallback() {
        this(null, null);
    }

    /** A null dir or name falls back to the defaults of FileCallback(). */
    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertSuccess(Response response) throws Exception {
        String dirName = destFileDir != null ? destFileDir
                : Environment.getExternalStorageDirectory() + FileConvert.DM_TARGET_FOLDER;
        String fileName = destFileName;
        if (fileName == null) {
            // The name comes only from the URL's last path segment, or "download" when that
            // segment is empty; OkGo 2.x first looks for a file name in the Content-Disposition
            // header.
            List<String> segments = response.request().url().pathSegments();
            fileName = segments.get(segments.size() - 1);
            if (fileName.isEmpty()) {
                fileName = "download";
            }
        }
        File dir = new File(dirName);
        dir.mkdirs();
        File file = new File(dir, fileName);

        long total = response.body().contentLength();
        long current = 0;
        long posted = -1;
        long start = System.nanoTime();
        long lastPost = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                current += len;
                if (posted < 0 || System.nanoTime() - lastPost >= 200_000_000L) {
                    lastPost = System.nanoTime();
                    posted = current;
                    postProgress(current, total, start);
                }
            }
        }
        if (posted != current) {
            postProgress(current, total, start);
        }
        return file;
    }

    private void postProgress(final long size, long contentLength, long startNanos) {
        final long total = contentLength > 0 ? contentLength : size;
        final float progress = total > 0 ? (float) size / total : 1f;
        final long speed = size * 1_000_000_000L / Math.max(1, System.nanoTime() - startNanos);
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(size, total, progress, speed);
            }
        });
    }
}
