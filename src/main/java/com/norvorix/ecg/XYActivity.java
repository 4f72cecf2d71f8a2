/*
 * Shows the bundled asset page xy.html in a WebView under the default title bar, whose left button
 * finishes the screen. The WebView is built in code and added to container, so onDestroy can
 * detach it before calling destroy(). onResume and onPause pass the lifecycle on to the WebView.
 */
package com.norvorix.ecg;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.norvorix.ecg.base.BaseBusinessActivity;

public class XYActivity extends BaseBusinessActivity {
    @Override
    protected boolean isShowTitleBar() {
        return true;
    }


    WebView mWebView;
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xy);
        mCustomTitlebar.setTilte(getString(R.string.ss221));
        mCustomTitlebar.setTitleBarDefaultStyle();
        mCustomTitlebar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        container = findViewById(R.id.container);
        // Built in code with the activity context rather than declared in the layout, so this
        // class holds the only reference to it and controls its teardown.
        mWebView = new WebView(activity);
        container.addView(mWebView);
        mWebView.loadUrl("file:///android_asset/xy.html");

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mWebView) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mWebView) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != mWebView) {

            // The WebView is removed from its parent first, because it must be out of the view
            // hierarchy before destroy() releases it.
            container.removeAllViews();
            mWebView.destroy();
        }
    }



}
