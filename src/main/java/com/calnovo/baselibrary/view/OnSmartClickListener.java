package com.calnovo.baselibrary.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops clicks coming less than a second after the last accepted one.
 */
public abstract class OnSmartClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000;

    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onSmartClick(v);
        }
    }

    public abstract void onSmartClick(View v);
}
