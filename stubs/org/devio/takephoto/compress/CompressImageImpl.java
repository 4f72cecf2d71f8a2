// Stand-in for org.devio.takephoto.compress.CompressImageImpl (TakePhoto library): re-encodes each photo
// as JPEG, lowering quality and then size until it fits the configured byte limit. Runs on the calling
// (main) thread and reports there.
package org.devio.takephoto.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.devio.takephoto.model.TImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CompressImageImpl implements CompressImage {
    private final Context context;
    private final CompressConfig config;
    private final ArrayList<TImage> images;
    private final CompressListener listener;

    private CompressImageImpl(Context context, CompressConfig config, ArrayList<TImage> images, CompressListener listener) {
        this.context = context;
        this.config = config;
        this.images = images;
        this.listener = listener;
    }

    public static CompressImageImpl of(Context context, CompressConfig config, ArrayList<TImage> images,
                                       CompressListener listener) {
        return new CompressImageImpl(context, config, images, listener);
    }

    @Override
    public void compress() {
        if (images == null || images.isEmpty()) {
            listener.onCompressFailed(images, "no images");
            return;
        }
        try {
            for (TImage image : images) {
                image.setCompressPath(compressOne(image.getOriginalPath()));
            }
        } catch (IOException e) {
            listener.onCompressFailed(images, e.toString());
            return;
        }
        listener.onCompressSuccess(images);
    }

    /** The original if it is small enough, else a smaller JPEG copy in the cache directory. */
    private String compressOne(String path) throws IOException {
        File original = new File(path);
        if (original.length() <= config.getMaxSize()) {
            return path;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > config.getMaxSize() && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            if (quality > 30) {
                quality -= 20;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            }
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        File target = new File(context.getCacheDir(), "compress_" + original.getName());
        try (FileOutputStream file = new FileOutputStream(target)) {
            out.writeTo(file);
        }
        return target.getAbsolutePath();
    }
}
