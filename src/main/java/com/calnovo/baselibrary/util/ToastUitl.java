/*
 * Shows text toasts, either short at the default position or long and centred on the screen.
 */
package com.calnovo.baselibrary.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUitl {

    /**
     * Short toast.
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Long toast in the middle of the screen.
     */
    public static void showToastCenterLong(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        // Gravity CENTER with zero x and y offsets puts the toast in the middle of the screen
        // rather than at its default spot.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
