// Stand-in for org.devio.takephoto.app.TakePhotoImpl (TakePhoto library): starts the system gallery or
// camera for a result, turns the result into a readable file path and, with CropOptions, crops the
// picture to a centred square written to the caller's output Uri.
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Offers only picking one photo from the gallery or the camera, whereas the library's
 * TakePhotoImpl can also pick several photos, crop a given file, compress the result and take
 * settings through TakePhotoOptions.
 */
public class TakePhotoImpl implements TakePhoto {
    /** Request codes, clear of the small codes the app uses itself. */
    public static final int PICK_FROM_GALLERY = 0x5101;
    public static final int PICK_FROM_CAPTURE = 0x5102;

    private static final String KEY_OUT = "takephoto_out";
    private static final String KEY_CROP = "takephoto_crop";

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private CropOptions cropOptions;

    /** Touches nothing of the activity: it may be built before the activity's onCreate. */
    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable(KEY_OUT);
            if (savedInstanceState.getBoolean(KEY_CROP)) {
                cropOptions = new CropOptions.Builder().setWithOwnCrop(true).create();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_OUT, outPutUri);
        outState.putBoolean(KEY_CROP, cropOptions != null);
    }

    @Override
    public void onPickFromGallery() {
        pickFromGallery(null, null);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        pickFromGallery(outPutUri, options);
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        capture(outPutUri, null);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        capture(outPutUri, options);
    }

    private void pickFromGallery(Uri out, CropOptions options) {
        outPutUri = out;
        cropOptions = options;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, PICK_FROM_GALLERY);
    }

    private void capture(Uri out, CropOptions options) {
        outPutUri = out;
        cropOptions = options;
        File file = new File(out.getPath());
        file.getParentFile().mkdirs();
        Uri cameraUri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(activity, fileProviderAuthority(), file) : out;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, PICK_FROM_CAPTURE);
    }

    /** The authority of the androidx FileProvider the app's manifest declares. */
    private String fileProviderAuthority() {
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                if (FileProvider.class.getName().equals(provider.name)) {
                    return provider.authority;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls through to the error below
        }
        throw new IllegalStateException("no androidx FileProvider declared in the manifest");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_FROM_GALLERY && requestCode != PICK_FROM_CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        String path;
        try {
            if (requestCode == PICK_FROM_GALLERY) {
                if (data == null || data.getData() == null) {
                    listener.takeFail(new TResult(), "no picture returned");
                    return;
                }
                path = readablePath(data.getData());
            } else {
                path = outPutUri.getPath();
            }
            // Any non-null CropOptions leads to cropToSquare, whatever isWithOwnCrop says, so the
            // user never sees a crop screen and always gets the centred square. The library
            // instead opens a crop screen, its own or the system's, where the user chooses the
            // area.
            if (cropOptions != null) {
                path = cropToSquare(path, new File(outPutUri.getPath()));
            }
        } catch (IOException e) {
            listener.takeFail(new TResult(), e.toString());
            return;
        }
        listener.takeSuccess(TResult.of(TImage.of(path)));
    }

    /** A file Uri as is; other Uris are copied into the cache directory. */
    private String readablePath(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File copy = new File(activity.getCacheDir(), "takephoto_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return copy.getAbsolutePath();
    }

    /** The app's own crop: the centred square of the picture, saved as JPEG into target. */
    private static String cropToSquare(String sourcePath, File target) throws IOException {
        Bitmap source = BitmapFactory.decodeFile(sourcePath);
        if (source == null) {
            throw new IOException("cannot decode " + sourcePath);
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return target.getAbsolutePath();
    }
}
