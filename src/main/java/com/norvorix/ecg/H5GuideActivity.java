/*
 * Shows a guide page whose HTML comes from a string resource, under the base title bar, whose back
 * icon finishes the activity.
 */
package com.norvorix.ecg;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.norvorix.ecg.base.BaseBusinessActivity;

/**
 * Guide page from the drawer: the bundled guide HTML in a WebView.
 */
public class H5GuideActivity extends BaseBusinessActivity {
    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_guide);
        mCustomTitlebar.setTilte(getString(R.string.dev_guide_title));
        // The default style leaves the title text alone, so the title set just above stays.
        mCustomTitlebar.setTitleBarDefaultStyle();
        mCustomTitlebar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = findViewById(R.id.wvGuide);
        // With a null base URL the page has no origin of its own, so relative links in the HTML
        // have nothing to resolve against.
        mWebView.loadDataWithBaseURL(null, getString(R.string.dev_guide_html), "text/html", "utf-8", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the WebView after super releases its resources once the activity is
        // finishing.
        mWebView.destroy();
    }
}
