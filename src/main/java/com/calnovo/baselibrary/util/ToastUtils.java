/*
 * Shows a toast from text or from a string resource, with the caller choosing the duration.
 */
package com.calnovo.baselibrary.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void show(Context context, int resId, int duration) {
        // resId is a string resource id, resolved to text by Toast.makeText through the given
        // context.
        Toast.makeText(context, resId, duration).show();
    }
}
