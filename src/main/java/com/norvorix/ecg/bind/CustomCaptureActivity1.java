package com.norvorix.ecg.bind;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.user.UserMrg;
import com.calnovo.baselibrary.util.ToastUitl;

import java.io.InputStream;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Binds the device from its QR code. The camera app takes the picture and hands it back through
 * the activity result (a bitmap in the "data" extra, or an image Uri); zxing decodes it, and the
 * MAC address found in it is stored in the Android form AA:BB:CC:DD:EE:FF. BindSucc then lets the
 * monitor screen connect.
 */
public class CustomCaptureActivity1 extends BaseBusinessActivity {
    private static final int REQUEST_IMAGE = 1;
    private static final Pattern MAC = Pattern.compile("(?<![0-9A-Za-z])([0-9A-Fa-f]{2}[:\\-]?){5}[0-9A-Fa-f]{2}(?![0-9A-Za-z])");

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_capture1);
        setTitleBar(getString(R.string.dev_scan_title));
        findViewById(R.id.btnScanPick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        String mac = null;
        try {
            Bitmap bitmap = data.getParcelableExtra("data");
            if (bitmap == null) {
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
            mac = findMac(decode(bitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mac == null) {
            ToastUitl.showToast(activity, getString(R.string.dev_scan_fail));
            return;
        }
        UserMrg.bindWork(mac);
        ToastUitl.showToast(activity, getString(R.string.dev_scan_ok));
        EventBus.getDefault().post(new BindSucc());
        finish();
    }

    /** Text of the QR (or bar) code in the image; zxing throws when there is none. */
    static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        return new MultiFormatReader().decode(binary, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }

    /** First MAC in the text, upper case with colons, e.g. "aabbccddeeff" gives "AA:BB:CC:DD:EE:FF". */
    static String findMac(String text) {
        Matcher m = MAC.matcher(text);
        if (!m.find()) {
            return null;
        }
        String hex = m.group().replaceAll("[:\\-]", "").toUpperCase();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            sb.append(i == 0 ? "" : ":").append(hex, i, i + 2);
        }
        return sb.toString();
    }
}
