/*
 * Renders text as a square QR code bitmap, with optional custom colors, an image that paints the
 * dark modules, or a logo in the center. The four short overloads fill in UTF-8, error correction
 * level H and margin 4, then forward to the full method. The full method encodes with ZXing,
 * builds an ARGB pixel array and passes the result to addLogo when a logo is given.
 */
package com.norvorix.ecg.doctor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 二维码生成工具类
 **/
public class QRCodeUtil {

    /**
     * 默认参数为黑白二维码
     */
    public static Bitmap createQRCodeBitmap(String content, int size) {
        return createQRCodeBitmap(content, size, "UTF-8", "H", "4", Color.BLACK, Color.WHITE, null, null, 0);
    }

    /**
     * 自定义颜色
     */
    public static Bitmap createQRCodeBitmap(String content, int size, int color, int bgColor) {
        return createQRCodeBitmap(content, size, "UTF-8", "H", "4", color, bgColor, null, null, 0);
    }

    /**
     * 中间带logo
     */
    public static Bitmap createQRCodeBitmap(String content, int size, Bitmap logoBm, float ratio) {
        return createQRCodeBitmap(content, size, "UTF-8", "H", "4", Color.BLACK, Color.WHITE, null, logoBm, ratio);
    }

    /**
     * 用图片填充二维码的黑色色块
     */
    public static Bitmap createQRCodeBitmap(String content, int size, Bitmap bgBitmap) {
        return createQRCodeBitmap(content, size, "UTF-8", "H", "4", Color.BLACK, Color.WHITE, bgBitmap, null, 0);
    }

    /**
     * Returns null for empty content, a non-positive size or an encoding failure, so callers must
     * check the result before showing it.
     */
    public static Bitmap createQRCodeBitmap(String content, int size, String character_set, String error_correction, String margin, int color_black, int color_white, Bitmap bgBitmap, Bitmap logoBm, float ratio) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (size <= 0) {
            return null;
        }
        try {
            // A hint is added only when its string is non-empty, so a null or empty argument
            // leaves ZXing's default for that setting.
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            if (!TextUtils.isEmpty(character_set)) {
                hints.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            if (!TextUtils.isEmpty(error_correction)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            if (bgBitmap != null) {
                // Scaling the fill image to size by size keeps getPixel within bounds for every
                // coordinate read below.
                bgBitmap = Bitmap.createScaledBitmap(bgBitmap, size, size, false);
            }
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (matrix.get(x, y)) {
                        if (bgBitmap != null) {
                            // Pixels are stored row by row at y * size + x. A dark module takes
                            // the fill image's pixel at the same spot, or color_black; a light
                            // module takes color_white.
                            pixels[y * size + x] = bgBitmap.getPixel(x, y);
                        } else {
                            pixels[y * size + x] = color_black;
                        }
                    } else {
                        pixels[y * size + x] = color_white;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            if (logoBm != null) {
                return addLogo(bitmap, logoBm, ratio);
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Bitmap addLogo(Bitmap qrBitmap, Bitmap logoBm, float ratio) {
        if (qrBitmap == null) {
            return null;
        }
        if (logoBm == null) {
            return qrBitmap;
        }
        // A ratio outside 0 to 1 falls back to 0.2, which makes the logo one fifth of the code's
        // width and height.
        if (ratio < 0 || ratio > 1) {
            ratio = 0.2f;
        }
        int qrWidth = qrBitmap.getWidth();
        int qrHeight = qrBitmap.getHeight();
        int logoWidth = logoBm.getWidth();
        int logoHeight = logoBm.getHeight();
        Bitmap blank = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blank);
        canvas.drawBitmap(qrBitmap, 0, 0, null);
        // The scale factors make the logo's drawn size a fraction of the code's size: a 500 px
        // code, ratio 0.2 and a 100 px logo give sx = 1.0, so the logo fills a 100 px box.
        float sx = qrWidth * ratio / logoWidth;
        float sy = qrHeight * ratio / logoHeight;
        int px = qrWidth / 2;
        int py = qrHeight / 2;
        // The canvas is scaled about the code's center, and the logo is drawn centered on that
        // same point, so it stays centered for any factors; with px 250 and a 100 px logo, it is
        // drawn at left 200.
        canvas.scale(sx, sy, px, py);
        int left = px - logoWidth / 2;
        int top = py - logoHeight / 2;
        canvas.drawBitmap(logoBm, left, top, null);
        return blank;
    }

}
