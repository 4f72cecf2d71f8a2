/*
 * Shows one image in a zoomable PhotoView with no title bar. The image comes from the "path"
 * intent extra as a local file, or otherwise from the "url" extra through Picasso.
 */
package com.norvorix.ecg.record;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.picasso.Picasso;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class ViewPhotoActivity extends BaseBusinessActivity {


    private PhotoView photoview;
    private KProgressHUD kProgressHUD;
    String id;
    public static final String TYPE = "TYPE";

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_photo);
        String path = getIntent().getStringExtra("path");
        String url = getIntent().getStringExtra("url");

        photoview = findViewById(R.id.photoview);

        // A null or empty path falls through to the url. When both extras are present, the file
        // path wins.
        if (!TextUtils.isEmpty(path)) {
            photoview.setImageURI(Uri.fromFile(new File(path)));
        } else {
            Picasso.get().load(url).into(photoview);
        }


    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }


}
