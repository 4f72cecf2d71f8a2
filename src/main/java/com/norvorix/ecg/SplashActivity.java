/*
 * Chooses the first screen after launch. onCreate runs UserMrg.initWork, then branches on
 * UserMrg.isDoctor(): false waits one second on handler and opens LoginActivity2, while true asks
 * for camera and storage permission at once. MainActivity2 opens only if those permissions are
 * granted. Every path ends by finishing the splash, so back does not return to it.
 */
package com.norvorix.ecg;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.doctor.LoginActivity2;
import com.norvorix.ecg.doctor.MainActivity2;
import com.norvorix.ecg.report.model.User;
import com.norvorix.ecg.user.UserMrg;
import com.calnovo.baselibrary.permissions.ActivityPermissionsListener;
import com.calnovo.baselibrary.permissions.PermissionsManager;
import com.calnovo.baselibrary.util.ToastUtils;

public class SplashActivity extends BaseBusinessActivity {

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    /**
     * Kept as a field so onDestroy can clear the delayed runnable.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        UserMrg.initWork();
        if (!UserMrg.isDoctor()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("initWork", "User.refresh_token为空");
                    doNotLogin();
                }
            }, 1000);
        } else {
            Log.d("initWork", "User.refresh_token非空");
            doIsLogin();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left within the delay opens no login screen after it is gone.
        handler.removeCallbacksAndMessages(null);
    }

    void doIsLogin() {
        // A denial shows a toast and finishes the splash without starting any other screen.
        PermissionsManager.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new ActivityPermissionsListener() {
            @Override
            public void onGranted(Activity activity) {
                Intent intent = new Intent(SplashActivity.this.activity, MainActivity2.class);
                startActivity(intent);
                SplashActivity.this.finish();
            }

            @Override
            public void onDenied(Activity activity) {
                ToastUtils.show(SplashActivity.this.activity, "权限被拒绝", Toast.LENGTH_SHORT);
                SplashActivity.this.finish();
            }
        });
    }

    /**
     * Starts LoginActivity2 for whichever language the locale reports, then finishes the splash.
     */
    void doNotLogin() {
        String lang = getResources().getConfiguration().locale.getLanguage();
        if (lang.equals("zh")) {
            startActivity(new Intent(activity, LoginActivity2.class));
        } else {
            startActivity(new Intent(activity, LoginActivity2.class));
        }
        finish();
    }
}
