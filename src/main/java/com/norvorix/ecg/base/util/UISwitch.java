/*
 * Opens WrapperActivity, passing the given class as an extra that WrapperActivity instantiates as
 * its fragment.
 */
package com.norvorix.ecg.base.util;

import android.content.Context;
import android.content.Intent;

public class UISwitch {

    public static void switchWithWrapperActivity(Context context, Class cls) {
        Intent intent = new Intent(context, WrapperActivity.class);
        intent.putExtra(WrapperActivity.name, cls);
        context.startActivity(intent);
    }
}
