/*
 * Base activity that can wrap a subclass's layout in a shared layout with a title bar. Subclasses
 * choose this through isShowTitleBar(). onCreate sets up the wrapper and fills mCustomTitlebar and
 * rlRoot. The overridden setContentView then places the subclass layout inside rlRoot below the
 * title bar, so it must be called after super.onCreate. The class also passes permission results
 * to PermissionsManager, offers status bar helpers, and keeps one progress dialog that the
 * showProgress overloads and dismissProgress share.
 */
package com.calnovo.baselibrary.base;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.jaeger.library.StatusBarUtil;
import com.calnovo.baselibrary.R;
import com.calnovo.baselibrary.permissions.PermissionsManager;
import com.calnovo.baselibrary.view.ProgressDialog;
import com.calnovo.baselibrary.view.widget.CustomTitlebar;

public abstract class BaseActivity extends AppCompatActivity {

    protected CustomTitlebar mCustomTitlebar;

    protected RelativeLayout rlRoot;

    protected FragmentActivity activity;

    private final String TAG = "BaseActivity";

    private ProgressDialog progressDialog;

    protected abstract boolean isShowTitleBar();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Only API level 26 gets an unspecified orientation. Every other level is locked to
        // portrait.
        super. onCreate(savedInstanceState);
        // 重写方向
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        activity = this;
        // This runs inside super.onCreate, so the subclass's isShowTitleBar() must give its answer
        // before the subclass's own onCreate code after the super call has run.
        if (isShowTitleBar()) {
            // Calls super directly because the override would try to add this layout into rlRoot,
            // which is still null here.
            super.setContentView(R.layout.activity_base);
            mCustomTitlebar = (CustomTitlebar) findViewById(R.id.titleBar);
            rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
        }
    }

    /**
     * 设置背景
     *
     * @param id 背景资源
     */
    public void setBackgroundResource(int id) {
        // rlRoot is assigned only when isShowTitleBar() is true. Otherwise the content view,
        // which holds the layout, takes the background.
        (rlRoot != null ? rlRoot : findViewById(android.R.id.content)).setBackgroundResource(id);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults is passed on; requestCode and the permission names are not.
        PermissionsManager.onRequestPermissionsResult(this, grantResults);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (isShowTitleBar()) {
            // Inflating with a null parent drops the root's own layout params. They are replaced
            // below by match-parent params placed under the title bar.
            View view = getLayoutInflater().inflate(layoutResID, null);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.BELOW, R.id.titleBar);
            // If onCreate has not set rlRoot yet, the inflated layout is dropped without any
            // error.
            if (rlRoot != null) {
                rlRoot.addView(view, lp);
            }
        } else {
            super.setContentView(layoutResID);
        }
    }

    /**
     * 设置顶部状态栏颜色
     */
    protected void setStatusBarColor(int color) {
        StatusBarUtil.setColor(this, color, 0);
    }

    /**
     * 设置顶部状态栏颜色, 黑色
     */
    protected void setStatusBar() {
        StatusBarUtil.setColor(this, Color.BLACK);
    }

    /**
     * 设置状态栏透明
     */
    protected void setStatusBarImg() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    /**
     * @description 显示进度条.
     */
    public void showProgress() {
        // While a dialog is showing, repeat calls return early, so only one is shown at a time. A
        // dismissed dialog is replaced by a new instance.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new ProgressDialog.Builder(this).create();
        progressDialog.setCanceledOnTouchOutside(false);
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * 显示进度条
     */
    public void showProgress(boolean isBack) {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new ProgressDialog.Builder(this).create(isBack);
        progressDialog.setCanceledOnTouchOutside(false);
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * 显示进度条
     *
     * @param canTouch 是否可取消
     * @param isBack   isBack
     */
    public void showProgress(boolean canTouch, boolean isBack) {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new ProgressDialog.Builder(this).create(isBack);
        // Touching outside never cancels the dialog. canTouch controls only setCancelable, such as
        // cancelling with the back key.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(canTouch);
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * @description 隐藏进度条.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            try {
                // An IllegalArgumentException from dismissing, for example when the dialog is no
                // longer attached to a window, is ignored.
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
            }
        }
    }

}
