package com.calnovo.baselibrary.permissions;

import android.app.Activity;

/**
 * Receives the activity whose permission request was granted or denied.
 */
public interface ActivityPermissionsListener {

    /**
     * Callback for when the specified permission has been granted.
     */
    void onGranted(Activity activity);

    /**
     * Callback for when the specified permission has been denied.
     */
    void onDenied(Activity activity);
}
