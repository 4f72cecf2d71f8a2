package com.norvorix.ecg.base.util;

import android.os.Build;

/**
 * Phone model and Android version, used in log file names.
 */
public class SystemUtil {

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
