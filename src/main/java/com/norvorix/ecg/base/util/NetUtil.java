/*
 * Reports whether the device is connected by passing the context to Connectivities.isConnected.
 */
package com.norvorix.ecg.base.util;

import android.content.Context;

import com.calnovo.baselibrary.util.Connectivities;

public class NetUtil {

    public static boolean isNetworkAvailable(Context context) {
        return Connectivities.isConnected(context);
    }
}
