package com.calnovo.baselibrary.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Asks for permissions and keeps the one pending listener until the host passes the grant results
 * back (BaseActivity / BaseFragment). Results carry no request code, so a newer request replaces an
 * older pending one.
 */
public final class PermissionsManager {

    private static final int REQUEST_CODE = 1;

    private static ActivityPermissionsListener activityListener;

    private static FragmentPermissionsListener fragmentListener;

    private PermissionsManager() {
    }

    /**
     * Calls onGranted at once when every permission is already held, otherwise asks the user.
     */
    public static void requestPermissions(Activity activity, String[] permissions, ActivityPermissionsListener listener) {
        if (hasAll(activity, permissions)) {
            listener.onGranted(activity);
            return;
        }
        activityListener = listener;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /**
     * Fragment form; the result arrives through BaseFragment.onRequestPermissionsResult.
     */
    public static void requestPermissions(Fragment fragment, String[] permissions, FragmentPermissionsListener listener) {
        if (hasAll(fragment.requireActivity(), permissions)) {
            listener.onGranted(fragment);
            return;
        }
        fragmentListener = listener;
        fragment.requestPermissions(permissions, REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(Activity activity, int[] grantResults) {
        ActivityPermissionsListener listener = activityListener;
        if (listener == null) {
            return;
        }
        activityListener = null;
        if (allGranted(grantResults)) {
            listener.onGranted(activity);
        } else {
            listener.onDenied(activity);
        }
    }

    public static void onRequestPermissionsResult(Fragment fragment, int[] grantResults) {
        FragmentPermissionsListener listener = fragmentListener;
        if (listener == null) {
            return;
        }
        fragmentListener = null;
        if (allGranted(grantResults)) {
            listener.onGranted(fragment);
        } else {
            listener.onDenied(fragment);
        }
    }

    private static boolean hasAll(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // An empty result means the request was interrupted, which counts as denied.
    private static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
