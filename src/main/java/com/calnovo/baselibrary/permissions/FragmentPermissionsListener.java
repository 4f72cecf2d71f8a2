package com.calnovo.baselibrary.permissions;

import androidx.fragment.app.Fragment;

/**
 * Receives the fragment whose permission request was granted or denied.
 */
public interface FragmentPermissionsListener {

    /**
     * Callback for when the specified permission has been granted.
     */
    void onGranted(Fragment fragment);

    /**
     * Callback for when the specified permission has been denied.
     */
    void onDenied(Fragment fragment);
}
