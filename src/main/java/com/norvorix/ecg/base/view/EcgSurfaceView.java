/*
 * Draws a live multi-lead ECG sweep shared by two threads. notifyData writes samples, under the
 * lock, into one circular buffer per lead and derives the buffer length from the view width and
 * paper speed. The thread started in surfaceCreated repaints about every 40 ms, reading the same
 * buffers under the same lock. surfaceDestroyed stops that thread. switchXspeed and clearData
 * empty the buffers, so the sweep restarts from the left edge.
 */
package com.norvorix.ecg.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Live ECG wave on a millimetre grid, one row per lead that has sent data. Samples are written
 * into a sweep buffer per lead (any thread); a draw thread paints the surface while it exists.
 * Scale: samples arrive at 250 Hz; 200 sample units are taken as 1 mV.
 */
public class EcgSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private static final float SAMPLE_RATE = 250f;
    private static final float UNITS_PER_MV = 200f;

    /** Lead name drawn in the top left corner. */
    public volatile String labelText = "";

    /**
     * Guards waves, positions, enhance and xSpeed, which the draw thread reads while other threads
     * write them.
     */
    private final Object lock = new Object();
    /**
     * Lead key to circular sample buffer; NaN means no sample, and the TreeMap draws rows in
     * ascending lead order.
     */
    private final Map<Integer, float[]> waves = new TreeMap<>();
    /**
     * Next write index for each lead; notifyData always puts it together with the buffer in waves.
     */
    private final Map<Integer, Integer> positions = new TreeMap<>();
    private float enhance = 10f;   // mm/mV
    private float xSpeed = 25f;    // mm/s
    /**
     * Taken from the horizontal dpi but used for both axes, so the vertical grid and amplitude use
     * the same millimetre.
     */
    private final float pxPerMm;
    private final Paint gridPaint = new Paint();
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Volatile so the draw loop sees the stop request from surfaceDestroyed.
     */
    private volatile boolean running;
    private Thread drawThread;

    public EcgSurfaceView(Context context) {
        this(context, null);
    }

    public EcgSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 25.4 mm per inch; for example 320 dpi gives about 12.6 px per mm.
        pxPerMm = context.getResources().getDisplayMetrics().xdpi / 25.4f;
        gridPaint.setColor(Color.parseColor("#33FFFFFF"));
        wavePaint.setColor(Color.parseColor("#39E639"));
        wavePaint.setStrokeWidth(2f);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        getHolder().addCallback(this);
    }

    public void clearData() {
        synchronized (lock) {
            waves.clear();
            positions.clear();
        }
    }

    public void switchEnhance(float mmPerMv) {
        synchronized (lock) {
            enhance = mmPerMv;
        }
    }

    /** A new paper speed changes how many samples fit the width, so the sweep starts over. */
    public void switchXspeed(float mmPerSec) {
        synchronized (lock) {
            xSpeed = mmPerSec;
            waves.clear();
            positions.clear();
        }
    }

    public void notifyData(List<EcgWaveData> datas) {
        synchronized (lock) {
            // Samples that fit the width: 25 mm/s at 12.6 px/mm gives 1.26 px per sample, so 1080
            // px holds 857; the floor of 10 covers a width of 0 before layout.
            int capacity = Math.max(10, (int) (getWidth() / (xSpeed * pxPerMm / SAMPLE_RATE)));
            // Samples blanked ahead of the write point to form the moving gap, e.g. 857 / 40 + 1 =
            // 22.
            int gap = capacity / 40 + 1;
            for (EcgWaveData d : datas) {
                float[] wave = waves.get(d.lead);
                // A new buffer is made when the lead is first seen or the capacity changed (new
                // width or speed), which discards that lead's old samples.
                if (wave == null || wave.length != capacity) {
                    wave = new float[capacity];
                    Arrays.fill(wave, Float.NaN);
                    waves.put(d.lead, wave);
                    positions.put(d.lead, 0);
                }
                int pos = positions.get(d.lead);
                wave[pos] = d.value;
                for (int i = 1; i <= gap; i++) {
                    // The modulo wraps the gap past the end of the buffer back to the start.
                    wave[(pos + i) % capacity] = Float.NaN;
                }
                positions.put(d.lead, (pos + 1) % capacity);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        running = true;
        drawThread = new Thread(this, "ecg-draw");
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
        try {
            // Waits at most 500 ms; the loop checks running only after its 40 ms sleep, so it
            // usually ends within one frame.
            drawThread.join(500);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        while (running) {
            // lockCanvas can return null when the surface is not ready; that frame is then
            // skipped.
            Canvas canvas = getHolder().lockCanvas();
            if (canvas != null) {
                try {
                    drawFrame(canvas);
                } finally {
                    // In finally so the canvas is posted and unlocked even if drawing throws.
                    getHolder().unlockCanvasAndPost(canvas);
                }
            }
            SystemClock.sleep(40);
        }
    }

    private void drawFrame(Canvas canvas) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        canvas.drawColor(Color.parseColor("#0D2A3F"));
        // 1 mm lines, every fifth one brighter
        for (int i = 0; i * pxPerMm <= w; i++) {
            // Every fifth millimetre line, i.e. each 5 mm, is drawn thicker.
            gridPaint.setStrokeWidth(i % 5 == 0 ? 2f : 0.5f);
            canvas.drawLine(i * pxPerMm, 0, i * pxPerMm, h, gridPaint);
        }
        for (int i = 0; i * pxPerMm <= h; i++) {
            gridPaint.setStrokeWidth(i % 5 == 0 ? 2f : 0.5f);
            canvas.drawLine(0, i * pxPerMm, w, i * pxPerMm, gridPaint);
        }
        synchronized (lock) {
            // Same px-per-sample step as the capacity in notifyData, so a full buffer spans the
            // width.
            float dx = xSpeed * pxPerMm / SAMPLE_RATE;
            // Pixels per sample unit: 10 mm/mV × 12.6 px/mm / 200 = 0.63, so 1 mV (200 units) is
            // 126 px, i.e. 10 mm.
            float scale = enhance * pxPerMm / UNITS_PER_MV;
            // At least one row so the division below never divides by zero when there are no
            // leads.
            int rows = Math.max(1, waves.size());
            int row = 0;
            for (float[] wave : waves.values()) {
                // Baseline at the centre of the row, e.g. h = 800 with 2 leads gives 200 and 600.
                float base = h * (row + 0.5f) / rows;
                for (int i = 1; i < wave.length; i++) {
                    // A segment is drawn only when both ends hold samples, which leaves the sweep
                    // gap and unfilled parts blank.
                    if (!Float.isNaN(wave[i - 1]) && !Float.isNaN(wave[i])) {
                        // Values are subtracted from the baseline because screen y grows downward.
                        canvas.drawLine((i - 1) * dx, base - wave[i - 1] * scale, i * dx, base - wave[i] * scale, wavePaint);
                    }
                }
                row++;
            }
        }
        // Local copy so one volatile read is used for both the null check and the drawing.
        String label = labelText;
        if (label != null) {
            canvas.drawText(label, pxPerMm * 2, textPaint.getTextSize() + pxPerMm, textPaint);
        }
    }
}
